/*
 * Runs one questionnaire page with three 0-based score seek bars and a mood picked from a choice
 * list, and marks the host activity as being on question 3. When the arguments carry a
 * DreamService, a background runnable reloads that record and its two answer items from the
 * database, and the handler then fills the bars and the mood text. A second thread fetches the
 * mood choices over the network and hands them to the same handler. The previous and next buttons
 * swap in the neighbouring pages and pass the record along. onDestroy writes the answers back, but
 * only after the load has finished.
 */
package com.renritor.warmapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.DescriptionDreamActivity;
import com.renritor.warmapp.dialog.DicDialog;
import com.renritor.warmapp.entity.ChoiceItem;
import com.renritor.warmapp.entity.DreamItem;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;

import java.util.Date;
import java.util.List;

@SuppressLint({"NewApi", "HandlerLeak"})
public class DescriptionDreamFragment3_3 extends Fragment implements View.OnClickListener {

	// dreamItem holds the three scores joined by commas (master seq 2, sub seq 0), and dreamItem1
	// holds the mood text (master seq 2, sub seq 1); both are filled by runnable and inserted or
	// updated by saveDreamRecord.
	private DreamItem dreamItem;
	private DreamItem dreamItem1;
	// ds is the copy read back from the database and the only one saveDreamRecord writes; ds1 is
	// the copy received in the arguments, used for its id and as the fallback passed on when
	// navigating.
	private DreamService ds;
	private DreamService ds1;
	// Set only when the success message is handled; if no record was passed, the load never runs,
	// this stays false and onDestroy saves nothing.
	private boolean loaded;
	private LinearLayout backLL;
	private LinearLayout shareLL;
	private TextView centerTitle;
	private SeekBar emotionSeekBar;
	private SeekBar jobSeekBar;
	private SeekBar economicSeekBar;
	private TextView emotionProgress;
	private TextView jobProgress;
	private TextView economicProgress;
	private Context context;
	private Button lastStepButton;
	private Button nextStepButton;
	// Scores kept as decimal strings, written by the seek bar listeners and the handler and read
	// by onDestroy.
	private String emotionStr;
	private String jobStr;
	private String economicStr;
	private LinearLayout moodLL;
	private String moodStr;
	private List<ChoiceItem> moodList;
	private TextView moodTV;
	// Handler message codes: success after the database load, getDicSuccess carrying a choice list
	// in msg.obj.
	private final int success = 1;
	private final int getDicSuccess = 2;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		DescriptionDreamActivity.currentQuestion=3;
		View view = inflater.inflate(R.layout.description_dream_fragment3_3, null, false);
		backLL = (LinearLayout) view.findViewById(R.id.back_ll);
		shareLL = (LinearLayout) view.findViewById(R.id.share_LL);
		centerTitle = (TextView) view.findViewById(R.id.center_title);
		emotionSeekBar = (SeekBar) view.findViewById(R.id.emotion_seekbar);
		jobSeekBar = (SeekBar) view.findViewById(R.id.job_seekbar);
		economicSeekBar = (SeekBar) view.findViewById(R.id.economic_seekbar);
		emotionProgress = (TextView) view.findViewById(R.id.emotion_progress);
		jobProgress = (TextView) view.findViewById(R.id.job_progress);
		economicProgress = (TextView) view.findViewById(R.id.economic_progress);
		moodLL=(LinearLayout) view.findViewById(R.id.mood_ll);
		moodTV=(TextView) view.findViewById(R.id.mood_tv);
		lastStepButton = (Button) view.findViewById(R.id.last_step_button);
		nextStepButton = (Button) view.findViewById(R.id.next_step_button);
		backLL.setOnClickListener(this);
		shareLL.setVisibility(View.GONE);
		centerTitle.setText(context.getResources().getString(R.string.dream_question));
		lastStepButton.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);
		// Defaults, so a save with untouched bars stores "0,0,0".
		emotionStr="0";
		jobStr="0";
		economicStr="0";
		emotionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Also fires for programmatic setProgress calls, so the label and string stay in
				// step when the handler restores saved values.
				emotionProgress.setText(progress+"");
				emotionStr = progress+"";
			}
		});
		
		jobSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				jobProgress.setText(progress+"");
				jobStr = progress+"";
			}
		});
		
		economicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				economicProgress.setText(progress+"");
				economicStr = progress+"";
			}
		});
		
		
		Bundle bundle = getArguments();
		if (bundle != null) {
				ds1 = (DreamService) bundle.getSerializable("ds");
		}
		// The database load runs only when a record came in the arguments.
		if(ds1!=null){
			 Thread getDreamItemThread=new Thread(runnable);
			 getDreamItemThread.start();
		}
		
		// Choices are fetched each time the view is created; the handler keeps the list only if
		// its first item has the code "mood".
		new getDictoaryThread("mood").start();
		moodLL.setOnClickListener(this);
		return view;
	}
	// Created while the fragment is constructed, so messages run on that thread's looper, where
	// the views may be touched.
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case success:
					loaded=true;
					if(dreamItem!=null){
						String dreamItemStr=dreamItem.getContent();
						if(dreamItemStr!=null){
							// Example: content "30,70,5" gives emotion 30, job 70, economic 5;
							// content "30" sets only emotion, and the other two keep their current
							// strings.
							String[] dreamItemStrs=dreamItemStr.split(",");
							if(dreamItemStrs.length>=1){
								emotionStr=dreamItemStrs[0];
								
							}
							if(dreamItemStrs.length>=2){
								jobStr=dreamItemStrs[1];
								
							}
							if(dreamItemStrs.length>=3){
								economicStr=dreamItemStrs[2];
								
							}
						}
						// setProgress triggers the listeners, which rewrite the same strings and
						// labels; the explicit setText calls repeat that.
						emotionSeekBar.setProgress(Integer.parseInt(emotionStr));
						jobSeekBar.setProgress(Integer.parseInt(jobStr));
						economicSeekBar.setProgress(Integer.parseInt(economicStr));
						emotionProgress.setText(emotionStr);
						jobProgress.setText(jobStr);
						economicProgress.setText(economicStr);
					}
					if(dreamItem1!=null){
						moodTV.setText(dreamItem1.getContent());
					}
					break;
				case getDicSuccess:
					// The sending thread only posts non-null lists, so size() is safe here; the
					// code check keeps lists fetched for other codes out of moodList.
					List<ChoiceItem> list = (List<ChoiceItem>) msg.obj;
					if (list.size() > 0) {
						ChoiceItem c = list.get(0);
						if (c != null && "mood".equals(c.getChoiceCode())) {
							moodList = list;
						}
					}
					break;
			}
		};
	};
	
	Runnable runnable=new Runnable() {
		@Override
		public void run() {
			// Runs off the main thread; a missing record or an id of 0 leaves both items null, and
			// success is still sent so loaded becomes true.
			ds=WarmApplication.dbManager.findDreamServiceById(ds1.getId());
			if(ds!=null&&ds.getId()!=0){
				dreamItem=WarmApplication.dbManager.findDreamItem(ds.getId(), 2, 0);
				dreamItem1=WarmApplication.dbManager.findDreamItem(ds.getId(), 2, 1);
			}
			handler.sendEmptyMessage(success);
		}
	};
	
	@Override
	public void onClick(View v) {
		FragmentTransaction fragmentTransaction = null;
		switch (v.getId()) {
		case R.id.back_ll:
			((Activity) context).finish();
			break;
		case R.id.last_step_button:
			fragmentTransaction =getFragmentManager().beginTransaction();
			DescriptionDreamFragment3_2 descriptionDreamFragment3_2 = new DescriptionDreamFragment3_2();
			Bundle bundle=new Bundle();
			// ds stays null until the background load finds the record; until then the passed-in
			// ds1 is handed on.
			bundle.putSerializable("ds", ds!=null?ds:ds1);
			descriptionDreamFragment3_2.setArguments(bundle);
			fragmentTransaction.replace(R.id.fragment,
					descriptionDreamFragment3_2);
			fragmentTransaction.commit();
			break;
		case R.id.mood_ll:
			// Before the choices arrive, the tap shows a failure toast and restarts the fetch; the
			// user must tap again once it succeeds.
			if(moodList!=null&&moodList.size()!=0){
				showDicDialog(moodList, moodTV,moodTV.getText().toString().trim());
			}else{
				StringUtils.makeText(context, getResources().getString(R.string.begin_consulting_get_info_fail));
				new getDictoaryThread("mood").start();
			}
			break;
		case R.id.next_step_button:
			fragmentTransaction =getFragmentManager().beginTransaction();
			DescriptionDreamFragment3_4 descriptionDreamFragment3_4 = new DescriptionDreamFragment3_4();
			Bundle bundle1=new Bundle();
			// Same fallback as the previous button, so the next page gets the reloaded record when
			// there is one.
			bundle1.putSerializable("ds", ds!=null?ds:ds1);
			descriptionDreamFragment3_4.setArguments(bundle1);
			fragmentTransaction.replace(R.id.fragment,
					descriptionDreamFragment3_4);
			fragmentTransaction.commit();
			break;
		default:
			break;
		}
	}
	
	private void showDicDialog(List<ChoiceItem> list, TextView textView,String value) {
		DicDialog dialog = new DicDialog(context, R.style.shareDialog, list,
				textView, null,value);
		dialog.show();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		//保存用户此次填写的答案
		String dreamItemStr=emotionStr+","+jobStr+","+economicStr;
		if(loaded){
			saveDreamRecord(dreamItemStr);
		}
	}
	
	private void saveDreamRecord(String dreamItemStr) {
		// With no reloaded record nothing is written, not even the scores.
		if(ds!=null){
			// The record's time and current question are refreshed on every save, before the items
			// are written.
			ds.setCreateTime(DateUtils.parseString(new Date(),"yyyy-MM-dd HH:mm:ss"));
			ds.setCurrentQuestion(3);
			if(dreamItem==null)dreamItem=new DreamItem();
			dreamItem.setDreamId(ds.getId());
			dreamItem.setType(Constant.dreamTypedescription);
			dreamItem.setMastSeq(2);
			dreamItem.setSubSeq(0);
			dreamItem.setTitle(context.getResources().getString(R.string.description_dream_question61));
			dreamItem.setContent(dreamItemStr);
			// An id of 0 marks an item never inserted: it is added and keeps the returned id,
			// otherwise the existing row is updated.
			if(dreamItem.getId()==0){
				int lastId= WarmApplication.dbManager.addDreamIteam(dreamItem);
				dreamItem.setId(lastId);
			}else{
				WarmApplication.dbManager.updateDreamItem(dreamItem);
			}
			moodStr=moodTV.getText().toString().trim();
			// The mood is saved only when the text is non-empty and differs from the no_set
			// string; otherwise any stored mood item is left unchanged.
			if(StringUtils.isNotNull(moodStr)&&!context.getResources().getString(R.string.no_set).equals(moodStr)){
				if(dreamItem1==null)dreamItem1=new DreamItem();
				dreamItem1.setDreamId(ds.getId());
				dreamItem1.setType(Constant.dreamTypedescription);
				dreamItem1.setMastSeq(2);
				dreamItem1.setSubSeq(1);
				dreamItem1.setTitle(context.getResources().getString(R.string.description_dream_question62));
				dreamItem1.setContent(moodStr);
				if(dreamItem1.getId()==0){
					int lastId= WarmApplication.dbManager.addDreamIteam(dreamItem1);
					dreamItem1.setId(lastId);
				}else{
					WarmApplication.dbManager.updateDreamItem(dreamItem1);
				}
			}
			// The record itself is updated last, after its items.
			WarmApplication.dbManager.updateDreamRecord(ds);
		}
	}
	
	// Checks connectivity and then fetches the choices for the given code; with no network or a
	// null result nothing is posted, so moodList keeps its old value.
	class getDictoaryThread extends Thread{
		private String code;
		public getDictoaryThread(String code){
			this.code=code;
		}
		@Override
		public void run() {
			super.run();
			if(NetUtils.checkNetworkConnection(context)){
				List<ChoiceItem> list=WarmApplication.webInterface.getDectoarys(code);
				if(list!=null){
					Message msg=new Message();
					msg.what=getDicSuccess;
					msg.obj=list;
					handler.sendMessage(msg);
				}
			}
			
		}
	}
}
