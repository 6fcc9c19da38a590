/*
 * Runs the tenth and last question page: a background thread loads the stored dream and this
 * page's answer, the preview and commit buttons save the answer on worker threads, and a Handler
 * brings each result back to the main thread. Commit re-reads the whole dream, checks with
 * canCommit which answers are filled in, and either reports failure, asks for missing answers, or
 * submits it to the web interface and opens PaymentActivity with the returned order. argService is
 * the record handed in through "ds", dbService the copy read from the database, ds the copy
 * re-read after saving, and dreamItem this page's answer row.
 */
package com.renritor.warmapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.renritor.warmapp.activity.DreamPreviewActivity;
import com.renritor.warmapp.activity.PaymentActivity;
import com.renritor.warmapp.dialog.ChoiceAnswerDialog;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.dialog.NeedAnswerDialog;
import com.renritor.warmapp.entity.DreamItem;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.pelleria.lib.util.entity.payment.ServiceOrder;

import java.util.Date;
import java.util.List;

/**
 * <ul >
 * <li>
 * <h3 ><strong style="color: #FF6600;"> 第十问</strong></h3>
 * </li>
 * </ul>
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class DescriptionDreamFragment1_10 extends Fragment implements View.OnClickListener {
	private Context context;
	private LinearLayout backLL;
	private TextView centerTitle;
	private Button rightButton;
	private Button commitButton;
	private Button lastStepButton;
	private EditText editText;
	private InputMethodManager imm;
	private DreamService ds;
	private DreamService argService;
	private DreamService dbService;
	private CustomProgressDialog progressDialog;
	// Message codes sent to handler by the worker threads; 200 is used for the no-network case.
	private final int saveSuccessPreView = 1;
	private final int saveSuccessCommit = 2;
	private final int commitSuccess = 3;
	private final int getDreamSuccess = 4;
	private DreamItem dreamItem;
	// Set on the main thread once the loading thread's result arrives; onDestroy saves only after
	// that, so destroying the page before the stored answer is shown cannot overwrite it with an
	// empty text box.
	private boolean loaded;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		DescriptionDreamActivity.currentQuestion = 10;
		progressDialog = AppUtils.createDialog(context);
		View view = inflater.inflate(R.layout.description_dream_fragment1_10, null, false);
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		backLL = (LinearLayout) view.findViewById(R.id.back_ll);
		centerTitle = (TextView) view.findViewById(R.id.center_title);
		rightButton = (Button) view.findViewById(R.id.right_button);
		commitButton = (Button) view.findViewById(R.id.commit_button);
		editText = (EditText) view.findViewById(R.id.edit);
		lastStepButton = (Button) view.findViewById(R.id.last_step_button);
		backLL.setOnClickListener(this);
		centerTitle.setText(context.getResources().getString(R.string.dream_question));
		rightButton.setBackgroundResource(R.drawable.preview_button_bg);
		rightButton.setText(context.getResources().getString(R.string.preview));
		rightButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		lastStepButton.setOnClickListener(this);
		//恢复数据
		Bundle arg = getArguments();
		if (arg != null) {
			argService = (DreamService) arg.getSerializable("ds");
		}
		// Loading runs only when a record was passed in; without it dbService stays null and
		// saveDreamRecord writes nothing.
		if (argService != null) {
			new Thread(runnable).start();
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			((Activity) context).finish();
			break;
		case R.id.right_button:
			if(imm != null){
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			new Thread(preViewSaveRunnable).start();
			break;
		case R.id.commit_button:
			if(imm != null){
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			// The progress dialog is dismissed later by the handler: on canCommit results 0, 1 and
			// 2, on commitSuccess, or on the no-network message.
			progressDialog.show();
			new Thread(commitSaveRunnable).start();
			break;
		case R.id.last_step_button:
			if(imm != null){
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			FragmentTransaction transactionImageList = getFragmentManager().beginTransaction();
			DescriptionDreamFragment1_9 df1_9 = new DescriptionDreamFragment1_9();
			Bundle args9 = new Bundle();
			// Question 9 receives dbService, the row read from the database. It stays null until
			// the loading thread has finished, and argService is passed until then.
			args9.putSerializable("ds", dbService != null ? dbService : argService);
			df1_9.setArguments(args9);
			transactionImageList.replace(R.id.fragment, df1_9);
			transactionImageList.commit();
			break;
		default:
			break;
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			// Finishes the hosting activity and opens DreamPreviewActivity with ds as re-read from
			// the database after the save.
			case saveSuccessPreView:
				((Activity) context).finish();
				Intent intent = new Intent(context,DreamPreviewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("ds", ds);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
				break;
			case saveSuccessCommit:
				// 0 means no dream was found, 1 that the main text or answer 2 or 3 is missing, 2
				// that later answers are incomplete, and 3 that everything required is filled in.
				// For 2 the ChoiceAnswerDialog decides: confirming submits anyway, otherwise the
				// answer is saved again and the preview opens. For 3 the progress dialog stays up
				// while commitRunnable runs.
				int dreamStatus = canCommit(ds);
				if (dreamStatus == 0) {
					progressDialog.dismiss();
					StringUtils.makeText(context, getResources().getString(R.string.commit_fail));
				} else if (dreamStatus == 1) {
					progressDialog.dismiss();
					new NeedAnswerDialog(context, R.style.shareDialog, ds, false).show();
				} else if (dreamStatus == 2) {
					progressDialog.dismiss();
					final ChoiceAnswerDialog choiceDialog = new ChoiceAnswerDialog(context, R.style.shareDialog);
					choiceDialog.show();
					choiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							if (choiceDialog.isOk()) {
								new Thread(commitRunnable).start();
							} else {
								new Thread(preViewSaveRunnable).start();
							}
						}
					});
				} else if (dreamStatus == 3) {
					new Thread(commitRunnable).start();
				}
				break;
			case commitSuccess:
				progressDialog.dismiss();
				// A null order means the submit returned nothing; the local record was kept and
				// only an error toast is shown.
				ServiceOrder serviceOrder = (ServiceOrder) msg.obj;
				if (serviceOrder != null) {
					Intent intentCommit = new Intent(context, PaymentActivity.class);
					Bundle bundleCommit = new Bundle();
					bundleCommit.putSerializable("so",serviceOrder);
					bundleCommit.putSerializable("ds", ds);
					intentCommit.putExtra("bundle", bundleCommit);
					context.startActivity(intentCommit);
					((Activity)context).finish();
				}else{
					StringUtils.makeText(context,getResources().getString(R.string.error) );
				}
				break;
			case getDreamSuccess:
				// dreamItem is only set when the stored row exists, so a missing answer leaves the
				// text box empty.
				loaded = true;
				if (dreamItem != null) {
					editText.setText(dreamItem.getContent());
					if (dreamItem.getContent() != null) {
						editText.setSelection(dreamItem.getContent().length());
					}
				}
				break;
			case 200:
				progressDialog.dismiss();
				StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
			}
		}
	};
	Runnable preViewSaveRunnable = new Runnable() {
		@Override
		public void run() {
			// Saves first, then re-reads the whole record by the passed-in id so the preview sees
			// the answers of every page.
			saveDreamRecord(editText.getText().toString().trim());
			if (argService == null) {
				return;
			}
			ds = WarmApplication.dbManager.findDreamServiceById(argService.getId());
			handler.sendEmptyMessage(saveSuccessPreView);
		}
	};
	Runnable commitSaveRunnable = new Runnable() {
		@Override
		public void run() {
			saveDreamRecord(editText.getText().toString().trim());
			ds = argService == null ? null : WarmApplication.dbManager
					.findDreamServiceById(argService.getId());
			handler.sendEmptyMessage(saveSuccessCommit);
		}
	};
	Runnable commitRunnable = new Runnable() {

		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				// The local record is deleted only after the server returns an order, so an empty
				// result leaves the draft in the database for another try.
				ServiceOrder serviceOrder = WarmApplication.webInterface.submitDream(ds);
				if (serviceOrder != null) {
					WarmApplication.dbManager.deleteDreamServiceByDreamServiceId(ds.getId());
				}
				Message msg = new Message();
				msg.what = commitSuccess;
				msg.obj = serviceOrder;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(200);
			}

		}
	};
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Master sequence 8 with sub sequence 0 is the key this page stores its answer under
			// and must match the values written in saveDreamRecord; a record id of 0 is treated as
			// no stored record.
			dbService = WarmApplication.dbManager.findDreamServiceById(argService.getId());
			if (dbService != null && dbService.getId() != 0) {
				int mastseq = 8;
				int subseq = 0;
				dreamItem = WarmApplication.dbManager.findDreamItem(dbService.getId(), mastseq, subseq);
			}
			handler.sendEmptyMessage(getDreamSuccess);
		}
	};

	private void saveDreamRecord(String content) {
		if (dbService != null) {
			// Nothing is written while dbService is null. Otherwise the record's time is reset to
			// now and its current question set to 10, then the answer row is filled and saved.
			dbService.setCreateTime(DateUtils.parseString(new Date(), "yyyy-MM-dd HH:mm:ss"));
			dbService.setCurrentQuestion(10);
			dbService.getItems();
			if (dreamItem == null) {
				dreamItem = new DreamItem();
			}
			dreamItem.setDreamId(dbService.getId());
			dreamItem.setType(Constant.dreamTypedescription);
			dreamItem.setMastSeq(8);
			dreamItem.setSubSeq(0);
			dreamItem.setTitle(context.getResources().getString(R.string.description_dream_question10));
			dreamItem.setContent(content);
			// 保存或者更新
			WarmApplication.dbManager.updateDreamRecord(dbService);
			// An id of 0 marks an answer not yet inserted; the id returned by addDreamIteam is
			// kept so the next save updates that row.
			if (dreamItem.getId() == 0) {
				int id = WarmApplication.dbManager.addDreamIteam(dreamItem);
				dreamItem.setId(id);
			} else {
				WarmApplication.dbManager.updateDreamItem(dreamItem);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		String content = editText.getText().toString().trim();
		// The answer is saved on every exit, including back and switching to question 9, once the
		// stored answer has loaded.
		if (loaded) {
			saveDreamRecord(content);
		}
	}

	public int canCommit(DreamService ds){
		DreamItem dreamItem2 = null;
		DreamItem dreamItem3 = null;
		DreamItem dreamItem4 = null;
		DreamItem dreamItem5 = null;
		DreamItem dreamItem6_1 = null;
		DreamItem dreamItem6_2 = null;
		DreamItem dreamItem6_3 = null;
		DreamItem dreamItem7 = null;
		DreamItem dreamItem8 = null;
		DreamItem dreamItem9 = null;
		DreamItem dreamItem10 = null;
		if(ds != null){
			List<DreamItem> list = ds.getItems();
			if(list != null){
				// Each item is matched by comparing its title with the question string resources,
				// the same text saveDreamRecord stores as title; when two items share a title the
				// later one wins.
				for(DreamItem dreamItem:ds.getItems()){
					if(dreamItem.getTitle().equals(getResources().getString(R.string.description_dream_question2))){
						dreamItem2 = dreamItem;
					}
					if(dreamItem.getTitle().equals(getResources().getString(R.string.description_dream_question3))){
						dreamItem3 = dreamItem;
					}
					if(dreamItem.getTitle().equals(getResources().getString(R.string.description_dream_question4))){
						dreamItem4 = dreamItem;
					}
					if(dreamItem.getTitle().equals(getResources().getString(R.string.description_dream_question5))){
						dreamItem5 = dreamItem;
					}
					if(dreamItem.getTitle().equals(getResources().getString(R.string.description_dream_question6_1))){
						dreamItem6_1 = dreamItem;
					}
					if(dreamItem.getTitle().equals(getResources().getString(R.string.description_dream_question6_2))){
						dreamItem6_2 = dreamItem;
					}
					if(dreamItem.getTitle().equals(getResources().getString(R.string.description_dream_question6_3))){
						dreamItem6_3 = dreamItem;
					}
					if(dreamItem.getTitle().equals(getResources().getString(R.string.description_dream_question7))){
						dreamItem7 = dreamItem;
					}
					if(dreamItem.getTitle().equals(getResources().getString(R.string.description_dream_question8))){
						dreamItem8 = dreamItem;
					}
					if(dreamItem.getTitle().equals(getResources().getString(R.string.description_dream_question9))){
						dreamItem9 = dreamItem;
					}
					if(dreamItem.getTitle().equals(getResources().getString(R.string.description_dream_question10))){
						dreamItem10 = dreamItem;
					}
				}
			}
			// Example: main text and answers 2 and 3 filled, answer 5 equal to the yes string,
			// answer 6_2 absent. The first test passes, items 4, 5 and 7 to 10 exist, the yes
			// branch then requires 6_1 to 6_3, so the result is 2. Any missing item among 4, 5, 7,
			// 8, 9 or 10 gives 2 before their content is checked.
			if(StringUtils.isNotNull(ds.getContent()) && dreamItem2 != null && StringUtils.isNotNull(dreamItem2.getContent()) && dreamItem3 != null && StringUtils.isNotNull(dreamItem3.getContent())){
				if(dreamItem4 == null || dreamItem5 == null || dreamItem7 == null || dreamItem8 == null || dreamItem9 == null || dreamItem10 == null){ return 2; }
				if(getResources().getString(R.string.yes).equals(dreamItem5.getContent())){
					if(StringUtils.isNotNull(dreamItem4.getContent())
							&& StringUtils.isNotNull(dreamItem5.getContent()) && dreamItem6_1 != null && StringUtils.isNotNull(dreamItem6_1.getContent())
							&& dreamItem6_2 != null && StringUtils.isNotNull(dreamItem6_2.getContent()) && dreamItem6_3 != null && StringUtils.isNotNull(dreamItem6_3.getContent())
							&& StringUtils.isNotNull(dreamItem7.getContent()) && StringUtils.isNotNull(dreamItem8.getContent())
							&& StringUtils.isNotNull(dreamItem9.getContent()) && StringUtils.isNotNull(dreamItem10.getContent())){
						return 3;
					}else{
						return 2;
					}
				}else{
					// When answer 5 is anything other than the yes string, answers 6_1 to 6_3 are
					// not required.
					if(StringUtils.isNotNull(dreamItem4.getContent())
							&& StringUtils.isNotNull(dreamItem5.getContent()) 
							&& StringUtils.isNotNull(dreamItem7.getContent())
							&& StringUtils.isNotNull(dreamItem8.getContent())
							&& StringUtils.isNotNull(dreamItem9.getContent()) && StringUtils.isNotNull(dreamItem10.getContent())){
						return 3;
					}
					return 2;
				}
			}else{
				return 1;
			}
		}else{
			return 0;
		}
	}
	
	
}
