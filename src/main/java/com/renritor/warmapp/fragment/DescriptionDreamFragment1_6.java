/*
 * Shows question six of the dream description as seven text fields: one single answer and two
 * groups of three. The record is reloaded by the id of the passed record on a worker thread,
 * together with its three items under master sequence 4 (sub sequences 1, 2 and 3). The handler
 * then fills the fields, splitting each group's stored text on "#". Both step buttons hide the
 * keyboard and replace the fragment: previous goes to question five, next to question seven. When
 * the fragment is destroyed after loading, the typed text is joined per group and written back as
 * three description items, the same ones question five deletes on a "no" answer.
 */
package com.renritor.warmapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.DescriptionDreamActivity;
import com.renritor.warmapp.entity.DreamItem;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.StringUtils;

import java.util.Date;

@SuppressLint({"NewApi", "HandlerLeak"})
public class DescriptionDreamFragment1_6 extends Fragment implements View.OnClickListener {

	private LinearLayout backLL, shareLL;
	private TextView centerTitle;
	private Context context;
	private Button lastStepButton, nextStepButton;
	// edit1 holds the answer for sub sequence 1. edit21 to edit23 and edit31 to edit33 are the
	// parts joined into sub sequences 2 and 3.
	private EditText edit1, edit21, edit22, edit23, edit31, edit32, edit33;
	private InputMethodManager imm;
	private DreamService ds, ds1;
	// Set by the worker and null when no item is stored. They are reused when saving, so loaded
	// items are updated by id instead of inserted again.
	private DreamItem di61, di62, di63;
	// Set only by the handler. It keeps empty fields from overwriting stored answers before those
	// answers have been shown.
	private boolean loaded;
	
	private final int success = 1;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// Marks question 6 on the activity's static field each time the view is built.
		DescriptionDreamActivity.currentQuestion = 6;
		
	    View rootView = inflater.inflate(R.layout.description_dream_fragment1_6,
					null, false);
		// Used only to hide the keyboard in onClick, where it is checked for null first.
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		backLL = (LinearLayout)rootView.findViewById(R.id.back_ll);
		shareLL = (LinearLayout)rootView.findViewById(R.id.share_LL);
		centerTitle = (TextView)rootView.findViewById(R.id.center_title);
		edit1 = (EditText) rootView.findViewById(R.id.edit1);
		edit21 = (EditText) rootView.findViewById(R.id.edit_2_1);
		edit22 = (EditText) rootView.findViewById(R.id.edit_2_2);
		edit23 = (EditText) rootView.findViewById(R.id.edit_2_3);
		edit31 = (EditText) rootView.findViewById(R.id.edit_3_1);
		edit32 = (EditText) rootView.findViewById(R.id.edit_3_2);
		edit33 = (EditText) rootView.findViewById(R.id.edit_3_3);
		lastStepButton = (Button) rootView.findViewById(R.id.last_step_button);
		nextStepButton = (Button) rootView.findViewById(R.id.next_step_button);

		backLL.setOnClickListener(this);
		shareLL.setVisibility(View.GONE);
		centerTitle.setText(context.getResources().getString(R.string.dream_question));
	    lastStepButton.setOnClickListener(this);
	    nextStepButton.setOnClickListener(this);

		Bundle bundle = getArguments();//从activity传过来的Bundle  
        if(bundle != null) {  
            ds1 = (DreamService)bundle.getSerializable("ds");  
        }  
        // The record is reloaded by id on a worker thread. Until it arrives ds is null, so
        // navigating passes ds1 on and onDestroy saves nothing.
        if(ds1 != null) {
        	Thread thread = new Thread(runnable);                                
            thread.start(); 
        }
        
    	return rootView;
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			((Activity) context).finish();
			break;
		case R.id.last_step_button:
			if(imm != null) {
				// The keyboard is hidden for every field before the replace, since the field
				// holding focus is not tracked.
				imm.hideSoftInputFromWindow(edit1.getWindowToken(), 0); //强制隐藏键盘  
				imm.hideSoftInputFromWindow(edit21.getWindowToken(), 0); //强制隐藏键盘  
				imm.hideSoftInputFromWindow(edit22.getWindowToken(), 0); //强制隐藏键盘  
				imm.hideSoftInputFromWindow(edit23.getWindowToken(), 0); //强制隐藏键盘  
				imm.hideSoftInputFromWindow(edit31.getWindowToken(), 0); //强制隐藏键盘  
				imm.hideSoftInputFromWindow(edit32.getWindowToken(), 0); //强制隐藏键盘  
				imm.hideSoftInputFromWindow(edit33.getWindowToken(), 0); //强制隐藏键盘  
			}
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			DescriptionDreamFragment1_5 descriptionDreamFragment = new DescriptionDreamFragment1_5();
			Bundle bundle = new Bundle();
			// The reloaded record is passed back when available, otherwise the record this
			// fragment received.
			bundle.putSerializable("ds", ds != null ? ds : ds1);
			descriptionDreamFragment.setArguments(bundle);
			ft.replace(R.id.fragment, descriptionDreamFragment);
			ft.commit();
			break;
		case R.id.next_step_button:
			if(imm != null) {
				imm.hideSoftInputFromWindow(edit1.getWindowToken(), 0); //强制隐藏键盘  
				imm.hideSoftInputFromWindow(edit21.getWindowToken(), 0); //强制隐藏键盘  
				imm.hideSoftInputFromWindow(edit22.getWindowToken(), 0); //强制隐藏键盘  
				imm.hideSoftInputFromWindow(edit23.getWindowToken(), 0); //强制隐藏键盘  
				imm.hideSoftInputFromWindow(edit31.getWindowToken(), 0); //强制隐藏键盘  
				imm.hideSoftInputFromWindow(edit32.getWindowToken(), 0); //强制隐藏键盘  
				imm.hideSoftInputFromWindow(edit33.getWindowToken(), 0); //强制隐藏键盘  
			}
			fm = getFragmentManager();
			ft = fm.beginTransaction();
			// Question seven always follows here. Unlike question five, there is no branch.
			DescriptionDreamFragment1_7 descriptionDreamFragment7 = new DescriptionDreamFragment1_7();
			bundle = new Bundle();
			bundle.putSerializable("ds", ds != null ? ds : ds1);
			descriptionDreamFragment7.setArguments(bundle);
			ft.replace(R.id.fragment, descriptionDreamFragment7);
			ft.commit();
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The typed text is read here, so it is saved whenever the fragment is destroyed, not only
		// when a button is pressed. Nothing is saved before the stored answers have loaded.
		String dream61 = edit1.getText().toString().trim();
		String dream621 = edit21.getText().toString().trim();
		String dream622 = edit22.getText().toString().trim();
		String dream623 = edit23.getText().toString().trim();
		String dream631 = edit31.getText().toString().trim();
		String dream632 = edit32.getText().toString().trim();
		String dream633 = edit33.getText().toString().trim();
		// Each group is built from its three fields: the first accepted value is added bare and
		// each later accepted value gets a "#" prefix. Values that StringUtils.isNotNull rejects
		// are left out, so "a", "b", "c" gives "a#b#c".
		String dream62 = "";
		String dream63 = "";
		if(StringUtils.isNotNull(dream621)) {
			dream62 += dream621;
		}
		if(StringUtils.isNotNull(dream622)) {
			dream62 += "#"+dream622;
		}
		if(StringUtils.isNotNull(dream623)) {
			dream62 += "#"+dream623;
		}
		if(StringUtils.isNotNull(dream631)) {
			dream63 += dream631;
		}
		if(StringUtils.isNotNull(dream632)) {
			dream63 += "#"+dream632;
		}
		if(StringUtils.isNotNull(dream633)) {
			dream63 += "#"+dream633;
		}
		if(loaded) {
			saveDreamRecord(dream61,dream62,dream63);
		}
	}
	
	private void saveDreamRecord(String content61, String content62, String content63) {
		if(ds != null) {
			// Every save overwrites the record's creation time with the current time.
			ds.setCreateTime(DateUtils.parseString(new Date(), "yyyy-MM-dd HH:mm:ss"));
			// Records question 6 as the last one reached on the dream record before it is updated.
			ds.setCurrentQuestion(6);
			if(di61 == null) {
    			di61 = new DreamItem();
    		}
			if(di62 == null) {
    			di62 = new DreamItem();
    		}
			if(di63 == null) {
    			di63 = new DreamItem();
    		}
			// The three items share the dream id and master sequence 4 and differ only in sub
			// sequence (1, 2, 3) and title. The loader and question five find them by these
			// numbers.
			di61.setDreamId(ds.getId());
			di61.setType(Constant.dreamTypedescription);
			di61.setMastSeq(4);
			di61.setSubSeq(1);
			di61.setTitle(context.getResources().getString(R.string.description_dream_question6_1));
			di61.setContent(content61);
			
			di62.setDreamId(ds.getId());
			di62.setType(Constant.dreamTypedescription);
			di62.setMastSeq(4);
			di62.setSubSeq(2);
			di62.setTitle(context.getResources().getString(R.string.description_dream_question6_2));
			di62.setContent(content62);
			
			di63.setDreamId(ds.getId());
			di63.setType(Constant.dreamTypedescription);
			di63.setMastSeq(4);
			di63.setSubSeq(3);
			di63.setTitle(context.getResources().getString(R.string.description_dream_question6_3));
			di63.setContent(content63);
			
			// The record row is updated first, then each item is inserted or updated by itself.
			WarmApplication.dbManager.updateDreamRecord(ds);
			// An id of 0 means not yet stored. The returned id is kept, so another save from this
			// instance updates the row.
			if(di61.getId() == 0) {
				int id = WarmApplication.dbManager.addDreamIteam(di61);
				di61.setId(id);
			} else {
				WarmApplication.dbManager.updateDreamItem(di61);
			}
			if(di62.getId() == 0) {
				int id = WarmApplication.dbManager.addDreamIteam(di62);
				di62.setId(id);
			} else {
				WarmApplication.dbManager.updateDreamItem(di62);
			}
			if(di63.getId() == 0) {
				int id = WarmApplication.dbManager.addDreamIteam(di63);
				di63.setId(id);
			} else {
				WarmApplication.dbManager.updateDreamItem(di63);
			}
		}
	}
	
	Handler handler = new Handler(){

		   /**
	    
	     * 作用：接收子线程发送的数据， 并用实现主线程与子线程的交互性
	     */
	    public void handleMessage(Message msg) {
	    	switch(msg.what){
	    	case success:
	    		loaded = true;
	    		// The single answer is shown as stored, without splitting.
	    		if(di61 != null) {
	    			edit1.setText(di61.getContent());
	    		}
	    		if(di62 != null) {
	    			String content = di62.getContent();
	    			if(content != null) {
		    			// Java's split drops trailing empty parts, so "a#b#c" fills three fields
		    			// and "a##" fills only edit21. Any result with more than three parts
		    			// leaves all three fields unchanged.
		    			String[] contents = content.split("#");
		    			if(contents.length == 1) {
		    				edit21.setText(contents[0]);
		    			}
		    			if(contents.length == 2) {
		    				edit21.setText(contents[0]);
		    				edit22.setText(contents[1]);
		    			}
		    			if(contents.length == 3) {
		    				edit21.setText(contents[0]);
		    				edit22.setText(contents[1]);
		    				edit23.setText(contents[2]);
		    			}
	    			}
	    		}
	    		if(di63 != null) {
	    			String content = di63.getContent();
	    			if(content != null) {
		    			String[] contents = content.split("#");
		    			if(contents.length == 1) {
		    				edit31.setText(contents[0]);
		    			}
		    			if(contents.length == 2) {
		    				edit31.setText(contents[0]);
		    				edit32.setText(contents[1]);
		    			}
		    			if(contents.length == 3) {
		    				edit31.setText(contents[0]);
		    				edit32.setText(contents[1]);
		    				edit33.setText(contents[2]);
		    			}
	    			}
	    		}
	    		
	    		
	    		break;
	    	}
	    	
	    }
	   };
	   
	   /**
	    
	     * 注释：子线程，主要用来实现任务。但要注意的是 
	     * 子线程中没有提供个对应的 类去实现UI界面的更改，所以要用主线程来实现 UI界面的更改,结果发送给主线程来完成
	     */
	    Runnable runnable = new Runnable(){
		    	 @Override
		            public void run() {
		    		 
		    		 // Runs off the main thread and writes ds and the three items, which the
		    		 // handler reads only after the success message.
		    		 ds = WarmApplication.dbManager.findDreamServiceById(ds1.getId());
		    		 // An id of 0 counts as not found, so the items stay null and nothing is
		    		 // filled in.
		    		 if(ds != null && ds.getId() != 0) {
		    			 di61 = WarmApplication.dbManager.findDreamItem(ds.getId(),4,1);
		    			 di62 = WarmApplication.dbManager.findDreamItem(ds.getId(),4,2);
		    			 di63 = WarmApplication.dbManager.findDreamItem(ds.getId(),4,3);
		    		 }
		            	
		            	//将结果显示到Ui主线程中并显示出来
		            	handler.sendEmptyMessage(success);
		            }
	    };
}
