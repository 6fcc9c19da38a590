/*
 * Runs question 7 of the dream description flow. It loads the stored record and its saved answer
 * on a worker thread, saves the typed answer on preview, on commit and in onDestroy, and checks on
 * commit whether all answers are filled before submitting the record and opening payment. Worker
 * runnables never touch views: they set the shared fields dreamService, loadedDreamService and
 * dreamItem, then post a message code to handler, which does all UI work. The load runnable must
 * finish before saves do anything, because saveDreamRecord writes only through loadedDreamService.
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
import com.renritor.warmapp.activity.DreamPreviewActivity2;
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

@SuppressLint({"NewApi", "HandlerLeak"})
public class DescriptionDreamFragment2_7 extends Fragment implements View.OnClickListener {

	private LinearLayout backLL;
	private TextView centerTitle;

	private Context context;

	private Button rightButton;
	private Button lastStepButton;
	private Button commitButton;

	private EditText editText;

	// The record re-read from the database after a preview or commit save; the handler sends this
	// copy to the preview, the dialogs, submission and payment.
	private DreamService dreamService;
	// The record passed in under "ds"; only its id is used, as the key for every database lookup.
	private DreamService initialDreamService;
	// The stored record from the load runnable; saves write through it, and it is handed back to
	// question 6.
	private DreamService loadedDreamService;
	// Saved answer row for this question. An id of 0 means it has not been inserted yet.
	private DreamItem dreamItem;

	private InputMethodManager imm;

	// Message codes for handler. Code 200 is also handled, and is sent by commitRunnable when
	// there is no network.
	private final int saveSuccessPreView = 1;
	private final int saveSuccessCommit = 2;
	private final int commitSuccess = 3;
	private final int getDreamSuccess = 4;

	private CustomProgressDialog progressDialog;

	// Created in a field initializer, so it is bound to the looper of the thread that builds the
	// fragment. Every view update and dialog in this class is routed through it.
	Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// Preview path: finishes the host activity, then opens the preview with the
					// freshly reloaded record.
					case saveSuccessPreView:
						((Activity) context).finish();
						Intent intent = new Intent(context,
								DreamPreviewActivity2.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("ds", dreamService);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
						break;
					case saveSuccessCommit:
						// canCommit grades the reloaded record. For example, if questions 2, 3 and
						// 7 are filled but question 4 is empty, it returns 2 and the user is asked
						// whether to submit anyway.
						int could = canCommit(dreamService);
						if (could == 0) {
							// 0 means the record could not be reloaded, so there is nothing to
							// submit.
							progressDialog.dismiss();
							StringUtils.makeText(context, getResources()
									.getString(R.string.commit_fail));
						} else if (could == 1) {
							progressDialog.dismiss();
							NeedAnswerDialog dialog = new NeedAnswerDialog(
									context, R.style.shareDialog, dreamService,
									false);
							dialog.show();
						} else if (could == 2) {
							progressDialog.dismiss();
							// Closing the dialog either submits now or saves again and goes to
							// preview, depending on isOk().
							final ChoiceAnswerDialog choiceAnswerDialog = new ChoiceAnswerDialog(
									context, R.style.shareDialog);
							choiceAnswerDialog.show();

							choiceAnswerDialog
									.setOnDismissListener(new DialogInterface.OnDismissListener() {

										@Override
										public void onDismiss(
												DialogInterface arg0) {
											if (choiceAnswerDialog.isOk()) {
												new Thread(commitRunnable)
														.start();
											} else {
												new Thread(preViewSaveRunnable)
														.start();
											}
										}
									});

						} else if (could == 3) {
							// Everything is filled, so it submits straight away. The progress
							// dialog stays up until commitSuccess or 200 dismisses it.
							new Thread(commitRunnable).start();
						}
						break;
					case commitSuccess:
						progressDialog.dismiss();
						// A null order means submission failed; the user stays on this screen and
						// the local record is kept.
						ServiceOrder so = (ServiceOrder) msg.obj;
						if (so != null) {
							Intent intent_c = new Intent(context,
									PaymentActivity.class);
							Bundle bundle_c = new Bundle();
							bundle_c.putSerializable("so", so);
							bundle_c.putSerializable("ds", dreamService);
							intent_c.putExtra("bundle", bundle_c);
							context.startActivity(intent_c);
							((Activity) context).finish();
						} else {
							StringUtils.makeText(context,
									getResources().getString(R.string.error));
						}
						break;
					case getDreamSuccess:
						// dreamItem is null when no answer was saved for this question. Moving the
						// selection to the content length puts the cursor after the restored text.
						if (dreamItem != null) {
							editText.setText(dreamItem.getContent());
							if (dreamItem.getContent() != null) {
								editText.setSelection(dreamItem.getContent()
										.length());
							}
						}
						break;
					case 200:
						progressDialog.dismiss();
						StringUtils.makeText(context,
								context.getResources().getString(R.string.no_net));
						break;
					default:
						break;
					}
				}
			};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// Static marker read elsewhere to know which question is on screen.
		DescriptionDreamActivity.currentQuestion = 7;
		progressDialog = AppUtils.createDialog(context);
		View view = inflater.inflate(R.layout.description_dream_fragment2_7,
				null, false);
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		backLL = (LinearLayout) view.findViewById(R.id.back_ll);
		centerTitle = (TextView) view.findViewById(R.id.center_title);
		rightButton = (Button) view.findViewById(R.id.right_button);
		commitButton = (Button) view.findViewById(R.id.commit_button);
		editText = (EditText) view.findViewById(R.id.edit);
		lastStepButton = (Button) view.findViewById(R.id.last_step_button);

		backLL.setOnClickListener(this);
		centerTitle.setText(context.getResources().getString(
				R.string.dream_question));

		rightButton.setBackgroundResource(R.drawable.preview_button_bg);
		rightButton.setText(context.getResources().getString(R.string.preview));
		rightButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		lastStepButton.setOnClickListener(this);

		// Without a "ds" argument no load runs, so loadedDreamService stays null and no save ever
		// writes anything.
		Bundle bundle = getArguments();
		if (bundle != null) {
			initialDreamService = (DreamService) bundle.getSerializable("ds");
		}
		if (initialDreamService != null) {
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
			if (imm != null) {
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			// Preview saves on a worker thread with no progress dialog; the handler opens the
			// preview afterwards.
			new Thread(preViewSaveRunnable).start();
			break;
		case R.id.commit_button:
			if (imm != null) {
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			// A blank or whitespace-only answer blocks commit. The dialog shown here is dismissed
			// by whichever handler branch ends the commit.
			if (StringUtils.isNotNull(editText.getText().toString().trim())) {
				progressDialog.show();
				new Thread(commitSaveRunnable).start();
			} else {
				StringUtils.makeText(context, context
						.getString(R.string.description_dream_no_content));
			}
			break;
		case R.id.last_step_button:
			if (imm != null) {
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			// Goes back to question 6 with the loaded record, which is still null if loading has
			// not finished.
			DescriptionDreamFragment2_6 fragment6 = new DescriptionDreamFragment2_6();

			Bundle bundle = new Bundle();
			bundle.putSerializable("ds", loadedDreamService);
			fragment6.setArguments(bundle);

			transaction.replace(R.id.fragment, fragment6);
			transaction.commit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saves on the main thread whenever the fragment is destroyed, including after back, last
		// step or finishing the activity.
		saveDreamRecord(editText.getText().toString().trim());
	}
	
	private void saveDreamRecord(String content) {
		if (loadedDreamService != null) {
			loadedDreamService.setCreateTime(DateUtils.parseString(new Date(),
					"yyyy-MM-dd HH:mm:ss"));
			loadedDreamService.setCurrentQuestion(7);
			loadedDreamService.getItems();
			if (dreamItem == null) {
				dreamItem = new DreamItem();
			}
			dreamItem.setDreamId(loadedDreamService.getId());
			dreamItem.setType(Constant.dreamTypedescription);
			// mastSeq 6 and subSeq 0 match the findDreamItem(..., 6, 0) lookup in the load
			// runnable, so the same row is found again later.
			dreamItem.setMastSeq(6);
			dreamItem.setSubSeq(0);
			dreamItem.setTitle(context.getResources().getString(
					R.string.description_dream_question71));
			dreamItem.setContent(content);

			WarmApplication.dbManager.updateDreamRecord(loadedDreamService);
			// An id of 0 means the row is new. Storing the returned id makes later saves update
			// that row instead of inserting duplicates.
			if (dreamItem.getId() == 0) {
				int id = WarmApplication.dbManager.addDreamIteam(dreamItem);
				dreamItem.setId(id);
			} else {
				WarmApplication.dbManager.updateDreamItem(dreamItem);
			}
		}
	}

	/**
	 * 预览时的保存
	 */
	Runnable preViewSaveRunnable = new Runnable() {
		@Override
		public void run() {
			saveDreamRecord(editText.getText().toString().trim());
			// With no initial record, it never posts a message and the preview does not open.
			if (initialDreamService == null) {
				return;
			}
			dreamService = WarmApplication.dbManager
					.findDreamServiceById(initialDreamService.getId());
			handler.sendEmptyMessage(saveSuccessPreView);
		}
	};

	/**
	 * 提交时的保存
	 */
	Runnable commitSaveRunnable = new Runnable() {
		@Override
		public void run() {
			saveDreamRecord(editText.getText().toString().trim());
			// With no initial record dreamService is null, so canCommit returns 0 and the commit
			// fails with a message.
			dreamService = initialDreamService == null ? null : WarmApplication.dbManager
					.findDreamServiceById(initialDreamService.getId());
			handler.sendEmptyMessage(saveSuccessCommit);
		}
	};

	/**
	 * 提交
	 */
	Runnable commitRunnable = new Runnable() {
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				ServiceOrder serviceOrder = WarmApplication.webInterface
						.submitDream(dreamService);
				// The local record is deleted only after the server returns an order.
				if (serviceOrder != null) {
					WarmApplication.dbManager
							.deleteDreamServiceByDreamServiceId(dreamService
									.getId());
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

	/**
	 * 查询最新的梦境记录并读取本题已保存的内容
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			loadedDreamService = WarmApplication.dbManager
					.findDreamServiceById(initialDreamService.getId());
			// An id of 0 is treated as no usable record, so no answer lookup is done.
			if (loadedDreamService != null && loadedDreamService.getId() != 0) {
				// 更新数据显示
				dreamItem = WarmApplication.dbManager.findDreamItem(
						loadedDreamService.getId(), 6, 0);
			}

			// Sent even when nothing was found; the handler then leaves the text box empty.
			handler.sendEmptyMessage(getDreamSuccess);
		}
	};

	/**
	 * 判断是否能提交
	 * 
	 * @return 0代表没有记录，提交失败，1代表必填题有未填写，提示需要补充，2代表必填题已经填写但选填题未填写，提示选择提交还是补充，
	 *         3代表全部填写，直接提交
	 */
	public int canCommit(DreamService dreamService) {
		// Matches items to questions by comparing each title with the question string resources;
		// if two items share a title, the later one wins. Required answers are the record content
		// and questions 2, 3 and 7; optional ones are questions 4, 51 and 61.
		if (dreamService != null) {
			DreamItem item2 = null;
			DreamItem item3 = null;
			DreamItem item4 = null;
			DreamItem item5 = null;
			DreamItem item6 = null;
			DreamItem item7 = null;
			if (dreamService.getItems() != null) {
				for (DreamItem item : dreamService.getItems()) {
					if (item.getTitle().equals(
							getResources().getString(
									R.string.description_dream_question2)))
						item2 = item;

					if (item.getTitle().equals(
							getResources().getString(
									R.string.description_dream_question3)))
						item3 = item;

					if (item.getTitle().equals(
							getResources().getString(
									R.string.description_dream_question4)))
						item4 = item;

					if (item.getTitle().equals(
							getResources().getString(
									R.string.description_dream_question51)))
						item5 = item;

					if (item.getTitle().equals(
							getResources().getString(
									R.string.description_dream_question61)))
						item6 = item;
					if (item.getTitle().equals(
							getResources().getString(
									R.string.description_dream_question71)))
						item7 = item;
				}
			}
			// Any missing required answer gives 1, whatever the optional answers hold.
			if (StringUtils.isNotNull(dreamService.getContent())
					&& item2 != null
					&& StringUtils.isNotNull(item2.getContent())
					&& item3 != null
					&& StringUtils.isNotNull(item3.getContent())
					&& item7 != null
					&& StringUtils.isNotNull(item7.getContent())) {
				// All required answers are present here, so only the optional ones decide between
				// 3 and 2.
				if (item4 != null && StringUtils.isNotNull(item4.getContent())
						&& item5 != null
						&& StringUtils.isNotNull(item5.getContent())
						&& item6 != null
						&& StringUtils.isNotNull(item6.getContent())) {
					return 3;
				} else {
					return 2;
				}
			} else {
				return 1;
			}
		} else {
			return 0;
		}
	}
}
