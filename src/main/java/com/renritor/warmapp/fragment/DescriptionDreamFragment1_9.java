/*
 * Shows question 9 of the dream description questionnaire as one step in a chain of fragments
 * placed in R.id.fragment. When a service arrives under "ds", a background thread reloads it by id
 * together with the answer stored for this step. A Handler then shows that answer and sets the
 * loaded flag. The step buttons hide the keyboard and swap in step 8 or step 10, handing on the
 * loaded service or else the one received. Destroying the fragment after the load writes the
 * trimmed answer back under master sequence 7 and updates the record's time and progress.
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

import java.util.Date;

@SuppressLint({"NewApi", "HandlerLeak"}) 
public class DescriptionDreamFragment1_9 extends Fragment implements View.OnClickListener{
	
	private LinearLayout backLL;
	private LinearLayout shareLL;
	private TextView centerTitle;
	private EditText editText;
	private Button lastStepButton,nextStepButton;
	private Context context;
	// ds1 is the argument copy, kept for its id and as a fallback; ds is the database copy written
	// on save.
	private DreamService ds,ds1;
	private DreamItem dreamItem;
	// Only the handler sets this, so a fragment destroyed before its load finishes, or given no
	// service, does not overwrite the stored answer.
	private boolean loaded;
	private final int success = 1;
	private InputMethodManager imm;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		this.context = getActivity();
		DescriptionDreamActivity.currentQuestion = 9;
		View view = inflater.inflate(R.layout.description_dream_fragment1_9,null, false);
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		backLL = (LinearLayout)view.findViewById(R.id.back_ll);
		shareLL = (LinearLayout)view.findViewById(R.id.share_LL);
		centerTitle = (TextView)view.findViewById(R.id.center_title);
		editText = (EditText) view.findViewById(R.id.edit);
		lastStepButton = (Button)view.findViewById(R.id.last_step_button);
		nextStepButton = (Button)view.findViewById(R.id.next_step_button);
		backLL.setOnClickListener(this);
		shareLL.setVisibility(View.GONE);
		centerTitle.setText(context.getResources().getString(R.string.dream_question));
		lastStepButton.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);
		
		//获得DreamService(提交梦境服务）对象
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			ds1 = (DreamService) bundle.getSerializable("ds");
		}
		if (ds1 != null) {
			//开启线程初始化对象
			new Thread(runnable).start();
		}
		return view;
	}

	// 对象初始化线程
	Runnable runnable = new Runnable() {
		public void run() {
			// Runs off the main thread. ds and dreamItem stay null until it ends, so a step taken
			// before then passes ds1 on.
			ds = WarmApplication.dbManager.findDreamServiceById(ds1.getId());
			// A service with id 0 counts as absent. The pair (7, 0) is also what saveDreamRecord
			// writes, tying question 9 to master sequence 7.
			if (ds != null && ds.getId() != 0) {
				// ds不为空
				dreamItem = WarmApplication.dbManager.findDreamItem(
						ds.getId(), 7, 0);
			}
			// Sent whether or not an item was found, so the fragment always ends up loaded once
			// the thread finishes.
			handler.sendEmptyMessage(success);
		}
	};

	// 接收读数据库信息并显示
	Handler handler = new Handler() {
		// Runs on the looper of the thread that constructed the fragment, because Handler() was
		// given no looper.
		public void handleMessage(Message msg) {
			if (msg.what == success) {
				loaded = true;
				if (null != dreamItem) {
					editText.setText(dreamItem.getContent());
					if(dreamItem.getContent() != null){
						// The cursor moves past the stored text, for example to 3 for "sea".
						editText.setSelection(dreamItem.getContent().length());
					}
				}
			}
		}
	};
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			// 返回键
			((Activity) context).finish();
			break;
		case R.id.last_step_button:
			// 上一题
			if(imm != null)
			{
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}						
			FragmentTransaction ft8 = getFragmentManager().beginTransaction();
			DescriptionDreamFragment1_8 ddf8 = new DescriptionDreamFragment1_8();
			Bundle b8 = new Bundle();
			// Going back always leads to step 8; the loaded ds is handed on if present, ds1
			// otherwise.
			b8.putSerializable("ds", ds != null ? ds : ds1);
			ddf8.setArguments(b8);
			ft8.replace(R.id.fragment, ddf8);
			ft8.commit();
			break;
		case R.id.next_step_button:
			// 下一题
			if(imm != null)
			{
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			// Replacing this fragment destroys it, and onDestroy then saves the answer.
			FragmentTransaction ft9 = getFragmentManager().beginTransaction();
			DescriptionDreamFragment1_10 ddf10 = new DescriptionDreamFragment1_10();
			Bundle b9 = new Bundle();
			b9.putSerializable("ds", ds != null ? ds : ds1);
			ddf10.setArguments(b9);
			ft9.replace(R.id.fragment, ddf10);
			ft9.commit();
			break;
		default:
			break;
		}
	}
	
	// Saving happens on destroy, which both step buttons trigger by replacing this fragment.
	// Nothing is saved before the stored answer has loaded.
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loaded) {
			// Trimmed first, so leading and trailing spaces are never stored.
			saveDreamRecord(editText.getText().toString().trim());
		}
	}

	/**
	 * 保存梦境记录
	 * 
	 * @param content
	 *            用户输入的答案
	 */
	private void saveDreamRecord(String content) {
		if (ds != null) {
			// Each save restamps the record's create time with the current time and sets its
			// progress to question 9.
			ds.setCreateTime(DateUtils.parseString(new Date(),"yyyy-MM-dd HH:mm:ss"));
			// 当前答完的问题号
			ds.setCurrentQuestion(9);
			
			if (dreamItem == null) {
				dreamItem = new DreamItem();
			}
			dreamItem.setDreamId(ds.getId());
			dreamItem.setType(Constant.dreamTypedescription);
			// Master sequence 7 with sub sequence 0 must match the loading thread's lookup so the
			// answer is found next time.
			dreamItem.setMastSeq(7);
			dreamItem.setSubSeq(0);
			dreamItem.setTitle(context.getResources().getString(
					R.string.description_dream_question9));
			dreamItem.setContent(content);
			
			// 更新梦境记录数据
			WarmApplication.dbManager.updateDreamRecord(ds);

			// A new item, with id 0, is inserted and takes the returned id; an item read from the
			// database is updated in place.
			if (dreamItem.getId() == 0) {
				int dreamItemId = WarmApplication.dbManager.addDreamIteam(dreamItem);
				dreamItem.setId(dreamItemId);
			} else {
				// 更新梦境条目
				WarmApplication.dbManager.updateDreamItem(dreamItem);
			}
		}
	}
	
	
}
