/*
 * Shows question five of a step-by-step dream description as a yes/no choice. The passed record's
 * id is used on a worker thread to load the stored record and this question's saved item, and the
 * main-thread handler then highlights the saved choice. Tapping yes or no sets dreamHavePerson,
 * which sends the next button to question six or straight to question seven; the previous button
 * goes back to question four. Each time the fragment is destroyed after loading, the choice is
 * written back as a choice item with master sequence 4 and sub sequence 0. A "no" also deletes the
 * items with sub sequences 1 to 3, which question six stores.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.DescriptionDreamActivity;
import com.renritor.warmapp.entity.DreamItem;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.util.DateUtils;

import java.util.Date;

@SuppressLint({"NewApi", "HandlerLeak"})
public class DescriptionDreamFragment1_5 extends Fragment implements View.OnClickListener {

	private LinearLayout backLL, shareLL;
	private TextView centerTitle, yesTV, noTV;
	private Context context;
	private Button lastStepButton, nextStepButton;
	private DreamService ds, ds1;
	private DreamItem dreamItem;
	// Set only by the handler once the worker's lookup has finished. It keeps the default "no"
	// from being saved, and from deleting question six's items, before the stored answer is known.
	private boolean loaded;
	// With no tap and no stored item this stays false, so next goes to question seven and "no" is
	// saved.
	private boolean dreamHavePerson = false;
	
	// The only message code the worker sends to the handler.
	private final int success = 1;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// Sets the activity's static field to question 5 each time the view is built, including
		// when returning from question six.
		DescriptionDreamActivity.currentQuestion = 5;
		View rootView = inflater.inflate(R.layout.description_dream_fragment1_5,
					null, false);
		backLL = (LinearLayout)rootView.findViewById(R.id.back_ll);
		shareLL = (LinearLayout)rootView.findViewById(R.id.share_LL);
		centerTitle = (TextView)rootView.findViewById(R.id.center_title);
		yesTV = (TextView) rootView.findViewById(R.id.yes_tv);
		noTV = (TextView) rootView.findViewById(R.id.no_tv);
		lastStepButton = (Button) rootView.findViewById(R.id.last_step_button);
		nextStepButton = (Button) rootView.findViewById(R.id.next_step_button);

		backLL.setOnClickListener(this);
		shareLL.setVisibility(View.GONE);
		centerTitle.setText(context.getResources().getString(R.string.dream_question));
		yesTV.setOnClickListener(this);
		noTV.setOnClickListener(this);
	    lastStepButton.setOnClickListener(this);
	    nextStepButton.setOnClickListener(this);

		// Only the id of the passed record is used. The current copy is reloaded from the database
		// into ds on a worker thread. Until that finishes ds is null, so navigating passes ds1 on
		// and onDestroy saves nothing.
		Bundle bundle = getArguments();//从activity传过来的Bundle  
        if(bundle != null) {  
            ds1 = (DreamService)bundle.getSerializable("ds");  
        }  
        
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
		case R.id.yes_tv:
			yesTV.setBackgroundColor(context.getResources().getColor(R.color.dream_have_person));
			noTV.setBackgroundColor(context.getResources().getColor(R.color.dream_have_person_no_selected));
			dreamHavePerson = true;
			break;
		case R.id.no_tv:
			yesTV.setBackgroundColor(context.getResources().getColor(R.color.dream_have_person_no_selected));
			noTV.setBackgroundColor(context.getResources().getColor(R.color.dream_have_person));
			dreamHavePerson = false;
			break;
		case R.id.last_step_button:
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			DescriptionDreamFragment1_4 descriptionDreamFragment = new DescriptionDreamFragment1_4();
			Bundle bundle = new Bundle();
			// The reloaded ds is passed on once it exists. Before that, the record passed into
			// this fragment is forwarded instead.
			bundle.putSerializable("ds", ds != null ? ds : ds1);
			descriptionDreamFragment.setArguments(bundle);
			ft.replace(R.id.fragment, descriptionDreamFragment);
			ft.commit();
			break;
		case R.id.next_step_button:
			fm = getFragmentManager();
			ft = fm.beginTransaction();
			// Only a "yes" answer leads to question six. A "no" skips it, matching the deletion of
			// its items in saveDreamRecord.
			if(dreamHavePerson) {
				DescriptionDreamFragment1_6 descriptionDreamFragment6 = new DescriptionDreamFragment1_6();
				bundle = new Bundle();
				bundle.putSerializable("ds", ds != null ? ds : ds1);
				descriptionDreamFragment6.setArguments(bundle);
				ft.replace(R.id.fragment, descriptionDreamFragment6);
			} else {
				DescriptionDreamFragment1_7 descriptionDreamFragment7 = new DescriptionDreamFragment1_7();
				bundle = new Bundle();
				bundle.putSerializable("ds", ds != null ? ds : ds1);
				descriptionDreamFragment7.setArguments(bundle);
				ft.replace(R.id.fragment, descriptionDreamFragment7);
			}
			ft.commit();
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		// The answer is saved whenever the fragment is destroyed, including after each replace in
		// onClick, not only on a button press. Nothing is saved before the stored answer has
		// loaded.
		super.onDestroy();
		if(loaded) {
			saveDreamRecord(dreamHavePerson?context.getResources().getString(R.string.yes):context.getResources().getString(R.string.no));
		}
	}
	
	private void saveDreamRecord(String dreamContent) {
		if(ds != null) {
			// Every save overwrites the record's creation time with the current time in this
			// format.
			ds.setCreateTime(DateUtils.parseString(new Date(), "yyyy-MM-dd HH:mm:ss"));
			ds.setCurrentQuestion(5);
			// An item loaded by the worker is reused, so its non-zero id makes the save below
			// update the row instead of inserting a new one.
			if(dreamItem == null) {
    			dreamItem = new DreamItem();
    		}
			dreamItem.setDreamId(ds.getId());
			dreamItem.setType(Constant.dreamTypeChoice);
			dreamItem.setMastSeq(4);
			dreamItem.setSubSeq(0);
			dreamItem.setTitle(context.getResources().getString(R.string.description_dream_question5));
			dreamItem.setContent(dreamContent);
			// The content is the localized yes or no string from onDestroy, so comparing with the
			// same resource gives result "true" only for yes.
			if(context.getResources().getString(R.string.yes).equals(dreamContent)) {
				dreamItem.setResult("true");
			} else {
				dreamItem.setResult("false");
				// Removes sub items 1, 2 and 3 under master 4 for this dream. These are the three
				// answers question six saves, and they no longer apply after "no".
				WarmApplication.dbManager.deleteDreamItemByMastSeqAndSubSeq(ds.getId(), 4,1);
				WarmApplication.dbManager.deleteDreamItemByMastSeqAndSubSeq(ds.getId(), 4,2);
				WarmApplication.dbManager.deleteDreamItemByMastSeqAndSubSeq(ds.getId(), 4,3);
			}
			WarmApplication.dbManager.updateDreamRecord(ds);
			// An id of 0 means the item is not stored yet. The new id is written back, so a later
			// save from this instance updates that row.
			if(dreamItem.getId() == 0) {
				int id = WarmApplication.dbManager.addDreamIteam(dreamItem);
				dreamItem.setId(id);
			} else {
				WarmApplication.dbManager.updateDreamItem(dreamItem);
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
	    		if(dreamItem != null) {
		    		// Stored content equal to the yes string selects yes. Any other content
		    		// selects no.
		    		if(dreamItem.getContent().equals(context.getResources().getString(R.string.yes))) {
		    			yesTV.setBackgroundColor(context.getResources().getColor(R.color.dream_have_person));
		    			noTV.setBackgroundColor(context.getResources().getColor(R.color.dream_have_person_no_selected));
		    			dreamHavePerson = true;
		    		} else {
		    			yesTV.setBackgroundColor(context.getResources().getColor(R.color.dream_have_person_no_selected));
		    			noTV.setBackgroundColor(context.getResources().getColor(R.color.dream_have_person));
		    			dreamHavePerson = false;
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
		    		 
		    		 // Runs off the main thread and writes ds and dreamItem, which the handler
		    		 // reads after the success message arrives.
		    		 ds = WarmApplication.dbManager.findDreamServiceById(ds1.getId());
		    		 // A record with id 0 is treated as not found, so no item is looked up and
		    		 // dreamItem stays null.
		    		 if(ds != null && ds.getId() != 0) {
		    			 dreamItem = WarmApplication.dbManager.findDreamItem(ds.getId(),4,0);
		    		 }
		            	
		            	//将结果显示到Ui主线程中并显示出来
		            	handler.sendEmptyMessage(success);
		            }
	    };
}
