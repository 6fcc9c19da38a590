/*
 * First step of a multi-screen dream description, where the user types the dream text. The text is
 * stored as a DreamService row in the local database and passed to DescriptionDreamFragment2_2 as
 * the "ds" argument. The fragment gets an existing ds when the user steps back from 2_2, and it
 * creates and inserts one itself when none was passed. The Next click inserts a row if none
 * exists, and onDestroy inserts or updates the row with any non-empty text.
 * DescriptionDreamActivity.currentQuestion is set to 1 each time the view is built.
 */
package com.renritor.warmapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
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
import com.renritor.warmapp.dialog.ExplainDreamNeedKnowDialog;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.entity.UserFlag;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.StringUtils;

import java.util.Date;

@SuppressLint("NewApi")
public class DescriptionDreamFragment2_1 extends Fragment implements
		View.OnClickListener {

	private String tag = "DescriptionDreamFragment1";
	private Context context;

	private InputMethodManager imm;
	private LinearLayout backLL;
	private LinearLayout shareLL;
	private TextView centerTitle;
	private EditText editText;
	private Button nextStepButton;
	private DreamService ds;
	/**
	 * Set only from the "isShow" argument. When that argument is absent it stays false and the
	 * notice dialog is skipped.
	 */
	private boolean isShow = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();

		DescriptionDreamActivity.currentQuestion = 1;

		Bundle arg = this.getArguments();
		if (arg != null) {
			isShow = arg.getBoolean("isShow");
			ds = (DreamService) arg.getSerializable("ds");
		}

		UserFlag uf = WarmApplication.dbManager
				.findUserFlagByUserName(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
		// The notice dialog appears when the caller asked for it and the current user either has
		// no flag row or has an explain-dream flag other than 1.
		if (isShow) {
			if (uf == null ||uf.getExplainDreamNeedKnow()!= 1) {
				ExplainDreamNeedKnowDialog sd = new ExplainDreamNeedKnowDialog(
						context, R.style.shareDialog, true);

				sd.show();
			}
		}

		View view = inflater.inflate(R.layout.description_dream_fragment2_1,
				null, false);

		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		backLL = (LinearLayout) view.findViewById(R.id.back_ll);
		shareLL = (LinearLayout) view.findViewById(R.id.share_LL);
		centerTitle = (TextView) view.findViewById(R.id.center_title);
		editText = (EditText) view.findViewById(R.id.edit);
		nextStepButton = (Button) view.findViewById(R.id.next_step_button);

		shareLL.setVisibility(View.GONE);

		backLL.setOnClickListener(this);
		centerTitle.setText(context.getResources().getString(R.string.daydream));
		nextStepButton.setOnClickListener(this);

		// Fills the box with the stored text and puts the cursor after its last character. A null
		// content skips setSelection, because length() needs a non-null string.
		if(ds!=null){
			editText.setText(ds.getContent());
			if(ds.getContent()!=null){
				editText.setSelection(ds.getContent().length());
			}
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step_button:
			if (imm != null) {
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			String content = editText.getText().toString().trim();
			if (StringUtils.isNotNull(content)) {
				// A row is inserted only when none exists yet. The returned primary key is stored
				// on ds so that later updates and the next steps find the same row by id. When ds
				// already exists, its content is not changed here; the edited text is written by
				// saveDreamRecord in onDestroy.
				if(ds==null){
					ds = new DreamService();
					ds.setCustomerName(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
					ds.setCurrentQuestion(1);
					ds.setCreateTime(DateUtils.parseString(new Date(),"yyyy-MM-dd HH:mm:ss"));
					ds.setState(Constant.dreamNoSubmit);
					ds.setContent(content);
					ds.setVersion("3.3");
					int pk_id = WarmApplication.dbManager.addDreamRecord(ds);
					ds.setId(pk_id);
				}

				DescriptionDreamFragment2_2 subFragment = new DescriptionDreamFragment2_2();
				Bundle args = new Bundle();
				args.putSerializable("ds", ds);
				subFragment.setArguments(args);

				// The transaction is not added to the back stack, so this fragment is removed and
				// its onDestroy saves the typed text.
				transaction.replace(R.id.fragment, subFragment);
				transaction.commit();
			} else {
				StringUtils.makeText(context,
						context.getString(R.string.description_dream_no_content));
			}
			break;
		case R.id.back_ll:
			((Activity)context).finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		String content = editText.getText().toString().trim();

		// Both branches do the same thing: only non-empty trimmed text is saved, and
		// saveDreamRecord chooses between insert and update.
		if(ds!=null){
			if(StringUtils.isNotNull(content)){
				saveDreamRecord(content);
			}
		}else{
			if(StringUtils.isNotNull(content)){
				saveDreamRecord(content);
			}
		}



	}

	/**
	 * Inserts a new row when ds is null; otherwise it rewrites the fields of the existing row and
	 * updates it. In both cases the creation time is reset to now, the question marker to 1 and
	 * the state to Constant.dreamNoSubmit.
	 */
	private void saveDreamRecord(String content){
		if(ds==null){
			ds = new DreamService();
			ds.setContent(content);
			ds.setCustomerName(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
			ds.setCurrentQuestion(1);
			ds.setCreateTime(DateUtils.parseString(new Date(),"yyyy-MM-dd HH:mm:ss"));
			ds.setState(Constant.dreamNoSubmit);
			ds.setVersion("3.3");

			int pk_id = WarmApplication.dbManager.addDreamRecord(ds);
			ds.setId(pk_id);

		}else{
			ds.setContent(content);
			ds.setCustomerName(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
			ds.setCurrentQuestion(1);
			ds.setCreateTime(DateUtils.parseString(new Date(),"yyyy-MM-dd HH:mm:ss"));
			ds.setState(Constant.dreamNoSubmit);
			ds.setVersion("3.3");

			WarmApplication.dbManager.updateDreamRecord(ds);
		}
	}

}
