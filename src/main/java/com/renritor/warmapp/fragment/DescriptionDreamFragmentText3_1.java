/*
 * First step of a text dream: the user types the dream content, which is kept as a local record of
 * type "im" at question 1 and then passed to the next step. The record comes from the arguments,
 * or from saved state when the fragment is recreated. saveDreamRecord inserts the record on the
 * first non-empty save, keeps the assigned id in ds, and updates the record after that. Saves
 * happen on next step, on saving instance state and on destroy, each only when the trimmed text is
 * non-empty.
 */
package com.renritor.warmapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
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
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.StringUtils;

import java.util.Date;

@SuppressLint("NewApi")
public class DescriptionDreamFragmentText3_1 extends Fragment implements
		View.OnClickListener {
	private Context context;
	private InputMethodManager imm;
	private LinearLayout backLL, shareLL;
	private TextView centerTitle, textCountTV;
	private EditText editText;
	private Button nextStepButton;
	private DreamService ds;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		DescriptionDreamActivity.currentQuestion = 1;
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			ds = (DreamService) bundle.getSerializable("ds");
		}
		// Saved state takes precedence over the arguments, so a recreated fragment keeps the
		// record, including an id assigned after the insert.
		if (savedInstanceState != null && savedInstanceState.getSerializable("ds") != null) {
			ds = (DreamService) savedInstanceState.getSerializable("ds");
		}
		View view = inflater.inflate(R.layout.description_dream_fragment_text3_1,
				null, false);
		imm = (InputMethodManager) context
				.getSystemService(context.INPUT_METHOD_SERVICE);
		backLL = (LinearLayout) view.findViewById(R.id.back_ll);
		shareLL = (LinearLayout) view.findViewById(R.id.share_LL);
		centerTitle = (TextView) view.findViewById(R.id.center_title);
		editText = (EditText) view.findViewById(R.id.edit);
		textCountTV = (TextView) view.findViewById(R.id.text_count_tv);
		nextStepButton = (Button) view.findViewById(R.id.next_step_button);
		shareLL.setVisibility(View.GONE);
		backLL.setOnClickListener(this);
		centerTitle.setText(context.getResources().getString(R.string.daydream));
		nextStepButton.setOnClickListener(this);
		if (ds != null) {
			editText.setText(ds.getContent());
			if (ds.getContent() != null) {
				editText.setSelection(ds.getContent().length());
			}
		}
		AppUtils.limitTextCount(editText, textCountTV, 1000);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			((Activity)context).finish();
			break;
		case R.id.next_step_button:
			if (imm != null) {
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			// The transaction begun above is committed only when the text is non-empty; otherwise
			// it is dropped and a toast asks for content.
			String content=editText.getText().toString().trim();
			if(StringUtils.isNotNull(content)){
				saveDreamRecord(content);
				DescriptionDreamFragment3_2 df=new DescriptionDreamFragment3_2();
				Bundle bundle = new Bundle();
				// ds now carries the id from the save, so the next step works on the same stored
				// record.
				bundle.putSerializable("ds", ds);
				df.setArguments(bundle);
				transaction.replace(R.id.fragment, df);
				transaction.commit();
			}else{
				StringUtils.makeText(context, context.getString(R.string.description_dream_no_content));
			}
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		String content=editText.getText().toString().trim();
		if(StringUtils.isNotNull(content)){
			saveDreamRecord(content);
		}
		// ds is stored after the save, so the saved copy includes any newly assigned id.
		outState.putSerializable("ds", ds);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		String content=editText.getText().toString().trim();
		if(StringUtils.isNotNull(content)){
			saveDreamRecord(content);
		}
	}

	/**
	 * With no record yet, a new one is built with the user name from preferences, the current
	 * time, the not-submitted state, version "3.5" and type "im". It is then inserted and given
	 * the returned id. Later calls set the same fields on the existing record and update its row
	 * instead.
	 */
	private void saveDreamRecord(String content){
		if (ds == null) {
			ds=new DreamService();
			ds.setContent(content);
			ds.setCustomerName(FileUtils.getMessage(
					WarmApplication.spf1, Constant.mUsername));
			ds.setCurrentQuestion(1);
			ds.setCreateTime(DateUtils.parseString(new Date(), "yyyy-MM-dd HH:mm:ss"));
			ds.setState(Constant.dreamNoSubmit);
			ds.setVersion("3.5");
			ds.setType("im");
			int id=WarmApplication.dbManager.addDreamRecord(ds);
			ds.setId(id);
			return;
		}
		ds.setContent(content);
		ds.setCustomerName(FileUtils.getMessage(
				WarmApplication.spf1, Constant.mUsername));
		ds.setCurrentQuestion(1);
		ds.setCreateTime(DateUtils.parseString(new Date(), "yyyy-MM-dd HH:mm:ss"));
		ds.setState(Constant.dreamNoSubmit);
		ds.setVersion("3.5");
		ds.setType("im");
		WarmApplication.dbManager.updateDreamRecord(ds);
	}
}
