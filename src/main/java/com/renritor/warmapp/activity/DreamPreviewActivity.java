/*
 * Shows the answers of a dream questionnaire held in a DreamService that arrives in the launching
 * intent, lets the user edit them, and commits the dream for submission. onCreate matches each
 * DreamItem to an input field by comparing its title with a question string resource, and
 * saveDreamRecord copies the fields back into those items. Unless the dream is null or already in
 * the submitted state, the save also persists them through WarmApplication.dbManager. The commit
 * button starts saveRunnable on a worker thread, which hands a reloaded snapshot to handler on the
 * UI thread. handler uses canCommit to pick an error toast, a required-answers dialog, a
 * confirmation dialog or commitRunnable, and commitRunnable sends the dream through
 * WarmApplication.webInterface, with a returned ServiceOrder opening PaymentActivity.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.dialog.ChoiceAnswerDialog;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.dialog.NeedAnswerDialog;
import com.renritor.warmapp.entity.DreamItem;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.pelleria.lib.util.entity.payment.ServiceOrder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 编辑完梦境后生成预览界面，包含题目答案，此页可以修改答案。
@SuppressLint("HandlerLeak")
public class DreamPreviewActivity extends Activity implements OnClickListener {
	private String tag = "DreamPreviewActivity";

	/**
	 * Values of msg.what that handler switches on; the no-network case is posted with the literal
	 * 200 instead of a named constant.
	 */
	private final int saveSuccess = 1;
	private final int commitSuccess = 2;

	private LinearLayout backLL;
	private Button rightButton;
	private TextView centerTitle; // 标题

	/**
	 * editQ621 to editQ623 and editQ631 to editQ633 each hold one part of the "#"-joined answers
	 * to questions 6_2 and 6_3.
	 */
	private EditText editQ1;
	private EditText editQ2;
	private EditText editQ3;
	private EditText editQ4;
	private EditText editQ61;
	private EditText editQ621;
	private EditText editQ622;
	private EditText editQ623;
	private EditText editQ631;
	private EditText editQ632;
	private EditText editQ633;
	private EditText editQ7;
	private EditText editQ8;
	private EditText editQ9;
	private EditText editQ10;
	/**
	 * havePersonTV shows the yes/no answer to question 5, and havePersonContentLL wraps the
	 * question 6 fields, which are shown only when that answer is yes.
	 */
	private LinearLayout havePersonLL;
	private TextView havePersonTV;
	private LinearLayout havePersonContentLL;

	/**
	 * Items matched by title in onCreate; any of them stays null when the dream has no item with
	 * that title, and di61 to di63 may instead be created in saveDreamRecord.
	 */
	private DreamItem di2;
	private DreamItem di3;
	private DreamItem di4;
	private DreamItem di5;
	private DreamItem di61;
	private DreamItem di62;
	private DreamItem di63;
	private DreamItem di7;
	private DreamItem di8;
	private DreamItem di9;
	private DreamItem di10;

	/**
	 * ds is the record being edited; ds1 is the copy produced by saveRunnable that canCommit and
	 * submitDream work on.
	 */
	private DreamService ds;
	private DreamService ds1;
	private List<DreamItem> items;
	private Context context;

	/**
	 * Shown when commit is tapped and dismissed by handler once an outcome is known.
	 */
	private CustomProgressDialog p;

	/**
	 * Built on the first tap of havePersonLL and reused afterwards; its two labels route their
	 * clicks back to onClick.
	 */
	private PopupWindow pop;
	private TextView yesTV;
	private TextView noTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		p = AppUtils.createDialog(context);
		setContentView(R.layout.dream_preview);

		Intent in = getIntent();
		// The dream is read from a serialized "ds" entry inside the "bundle" extra, the same shape
		// this activity uses when it launches PaymentActivity.
		Bundle bundle = in.getBundleExtra("bundle");
		if (bundle != null) {
			ds = (DreamService) bundle.getSerializable("ds");
		}

		backLL = (LinearLayout) findViewById(R.id.back_ll);
		rightButton = (Button) findViewById(R.id.right_button);
		centerTitle = (TextView) findViewById(R.id.center_title);

		backLL.setOnClickListener(this);
		rightButton.setText(this.getResources().getString(R.string.commit));
		rightButton.setOnClickListener(this);
		centerTitle.setText(R.string.dream_preview);

		editQ1 = (EditText) findViewById(R.id.edit_q1);
		editQ2 = (EditText) findViewById(R.id.edit_q2);
		editQ3 = (EditText) findViewById(R.id.edit_q3);
		editQ4 = (EditText) findViewById(R.id.edit_q4);

		editQ61 = (EditText) findViewById(R.id.edit_q61);
		editQ621 = (EditText) findViewById(R.id.edit_q621);
		editQ622 = (EditText) findViewById(R.id.edit_q622);
		editQ623 = (EditText) findViewById(R.id.edit_q623);
		editQ631 = (EditText) findViewById(R.id.edit_q631);
		editQ632 = (EditText) findViewById(R.id.edit_q632);
		editQ633 = (EditText) findViewById(R.id.edit_q633);

		editQ7 = (EditText) findViewById(R.id.edit_q7);
		editQ8 = (EditText) findViewById(R.id.edit_q8);
		editQ9 = (EditText) findViewById(R.id.edit_q9);
		editQ10 = (EditText) findViewById(R.id.edit_q10);

		havePersonLL = (LinearLayout) findViewById(R.id.have_person_ll);
		havePersonTV = (TextView) findViewById(R.id.have_person_tv);
		havePersonContentLL = (LinearLayout) findViewById(R.id.have_person_content_ll);
		havePersonLL.setOnClickListener(this);

		items = ds.getItems();
		// The dream's own content serves as its title and fills the first field; it is not one of
		// the items.
		editQ1.setText(ds.getContent());// 设置标题

		if (items != null) {

			// Matching is by localized title text, not by list position: an item whose title fits
			// no question is ignored, and a later item with a repeated title overwrites the
			// earlier one's field.
			for (DreamItem d : items) {
				if (d.getTitle().equals(
						getResources().getString(R.string.description_dream_question2))) {
					di2 = d;
					editQ2.setText(di2.getContent()); // 设置梦境2答案
				}
				if (d.getTitle().equals(
						getResources().getString(R.string.description_dream_question3))) {
					di3 = d;
					editQ3.setText(di3.getContent()); // 设置梦境3答案
				}
				if (d.getTitle().equals(
						getResources().getString(R.string.description_dream_question4))) {
					di4 = d;
					editQ4.setText(di4.getContent()); // 设置梦境4答案
				}
				if (d.getTitle().equals(
						getResources().getString(R.string.description_dream_question5))) {
					di5 = d;
					havePersonTV.setText(di5.getContent()); // 设置梦境5答案
					// Any stored answer other than the yes string hides the question 6 block.
					if (d.getContent().equals(
							getResources().getString(R.string.yes))) {
						havePersonContentLL.setVisibility(View.VISIBLE);
					} else {
						havePersonContentLL.setVisibility(View.GONE);
					}

				}
				if (d.getTitle()
						.equals(
								getResources()
										.getString(
												R.string.description_dream_question6_1))) {
					di61 = d;
					editQ61.setText(di61.getContent()); // 设置梦境6_1答案

				}
				if (d.getTitle()
						.equals(
								getResources()
										.getString(
												R.string.description_dream_question6_2))) {
					di62 = d;
					if (StringUtils.isNotNull(di62.getContent())) { // 设置梦境6_2答案
						// The answer is split on "#" into at most three fields; for example "a#b"
						// fills the first two and leaves the third blank, while four or more parts
						// match no branch and fill none.
						String[] ss = di62.getContent().split("#");
						if (ss.length == 1) {
							editQ621.setText(ss[0]);
						}
						if (ss.length == 2) {
							editQ621.setText(ss[0]);
							editQ622.setText(ss[1]);
						}

						if (ss.length == 3) {
							editQ621.setText(ss[0]);
							editQ622.setText(ss[1]);
							editQ623.setText(ss[2]);
						}

					}

				}
				if (d.getTitle()
						.equals(
								getResources()
										.getString(
												R.string.description_dream_question6_3))) {
					di63 = d;

					if (StringUtils.isNotNull(di63.getContent())) { // 设置梦境6_3答案
						// Same split as question 6_2, applied to the three question 6_3 fields.
						String[] ss = di63.getContent().split("#");
						if (ss.length == 1) {
							editQ631.setText(ss[0]);
						}
						if (ss.length == 2) {
							editQ631.setText(ss[0]);
							editQ632.setText(ss[1]);
						}

						if (ss.length == 3) {
							editQ631.setText(ss[0]);
							editQ632.setText(ss[1]);
							editQ633.setText(ss[2]);
						}

					}

				}
				if (d.getTitle()
						.equals(
								getResources()
										.getString(
												R.string.description_dream_question7))) {
					di7 = d;
					editQ7.setText(di7.getContent()); // 设置梦境7答案
				}
				if (d.getTitle()
						.equals(
								getResources()
										.getString(
												R.string.description_dream_question8))) {
					di8 = d;
					editQ8.setText(di8.getContent()); // 设置梦境8答案
				}
				if (d.getTitle()
						.equals(
								getResources()
										.getString(
												R.string.description_dream_question9))) {
					di9 = d;
					editQ9.setText(di9.getContent()); // 设置梦境9答案
				}
				if (d.getTitle()
						.equals(
								getResources()
										.getString(
												R.string.description_dream_question10))) {
					di10 = d;
					editQ10.setText(di10.getContent()); // 设置梦境10答案
				}

			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.right_button:
			// 梦境提交问题的判断实现
			p.show();
			new Thread(saveRunnable).start();
			return;
		case R.id.have_person_ll:
			if (pop == null) {

				// Scales 110 by getDPI(context)/160; a value of 320 gives a width of 220 pixels.
				int width = (int) (SystemUtils.getDPI(context) * 110.0F / 160.0F);
				View view = LayoutInflater.from(context).inflate(
						R.layout.preview_have_person_pop, null);
				// Focusable, with outside touches enabled and a non-null background, so a touch
				// outside the popup closes it.
				pop = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT,
						true);
				pop.setOutsideTouchable(true);
				pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

				yesTV = (TextView) view.findViewById(R.id.yes_tv);
				noTV = (TextView) view.findViewById(R.id.no_tv);

				yesTV.setOnClickListener(this);
				noTV.setOnClickListener(this);
			}

			pop.showAsDropDown(havePersonLL);
			break;
		// Picking yes or no only changes the label and the block's visibility; saveDreamRecord
		// later reads the label to decide what to store.
		case R.id.yes_tv:
			havePersonTV.setText(this.getResources().getString(R.string.yes));
			pop.dismiss();
			havePersonContentLL.setVisibility(View.VISIBLE);
			break;

		case R.id.no_tv:
			havePersonTV.setText(this.getResources().getString(R.string.no));
			pop.dismiss();
			havePersonContentLL.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with onPause below.
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saving here keeps edits however the screen closes: the back arrow, the back key, or
		// finish() after a successful commit.
		saveDreamRecord(); // 保存梦境
	}

	/**
	 * Copies every field into ds and its items; database writes happen only for a non-null dream
	 * that is not in the submitted state, otherwise the changes live only in the in-memory
	 * objects.
	 */
	private void saveDreamRecord() {
		ds.setContent(editQ1.getText().toString().trim()); // 设置梦境标题
		ds.setCurrentQuestion(11); // 设置梦境项目最大进度
		// The creation time is reset to the current time on every save.
		ds.setCreateTime(DateUtils.parseString(new Date(),
				"yyyy-MM-dd HH:mm:ss"));
		di2.setContent(editQ2.getText().toString().trim());
		di3.setContent(editQ3.getText().toString().trim());
		di4.setContent(editQ4.getText().toString().trim());
		di5.setContent(havePersonTV.getText().toString().trim());

		// When question 5 is yes, each of the three question 6 items is updated if it was loaded,
		// or created with mastSeq 4 and subSeq 1 to 3 if it was missing.
		if (di5.getContent().equals(
				getResources().getString(R.string.yes))) { // 有无梦中人？选择有的情况下有三个问题，因此有三个梦境项目添加保存操作
			if (di61 == null) {
				di61 = new DreamItem();
				di61.setDreamId(ds.getId());
				di61.setType(Constant.dreamTypedescription);
				di61.setMastSeq(4);
				di61.setSubSeq(1);
				di61.setTitle(context.getResources().getString(
						R.string.description_dream_question6_1));
				di61.setContent(editQ61.getText().toString().trim()); // 问题6_1的保存操作

				if (ds == null || Constant.dreamSubmitted.equals(ds.getState())) {

				} else {
					// The database id returned here is stored so that later saves update this row
					// instead of inserting it again.
					int id = WarmApplication.dbManager.addDreamIteam(di61);
					di61.setId(id);
				}
			} else {
				di61.setContent(editQ61.getText().toString().trim());
				if (ds == null || Constant.dreamSubmitted.equals(ds.getState())) {

				} else {
					WarmApplication.dbManager.updateDreamItem(di61);
				}
			}

			// Blank fields are skipped and a "#" goes before each later non-blank part, so "",
			// "b", "" becomes "#b", which reloads as "" and "b"; but "a", "", "c" becomes "a#c"
			// and reloads into the first two fields.
			String temp = "";
			if (StringUtils.isNotNull(editQ621.getText().toString().trim())) {
				temp += editQ621.getText().toString().trim();
			}

			if (StringUtils.isNotNull(editQ622.getText().toString().trim())) {
				temp += "#" + editQ622.getText().toString().trim();
			}

			if (StringUtils.isNotNull(editQ623.getText().toString().trim())) { // 问题6_2的保存操作
				temp += "#" + editQ623.getText().toString().trim();
			}
			if (di62 == null) {
				di62 = new DreamItem();
				di62.setDreamId(ds.getId());
				di62.setType(Constant.dreamTypedescription);
				di62.setMastSeq(4);
				di62.setSubSeq(2);
				di62.setTitle(context.getResources().getString(
						R.string.description_dream_question6_2));
				di62.setContent(temp);

				if (ds == null || Constant.dreamSubmitted.equals(ds.getState())) {

				} else {
					int id = WarmApplication.dbManager.addDreamIteam(di62);
					di62.setId(id);
				}
			} else {
				di62.setContent(temp);

				if (ds == null || Constant.dreamSubmitted.equals(ds.getState())) {

				} else {
					WarmApplication.dbManager.updateDreamItem(di62);
				}
			}
			// Same joining rule as question 6_2, for the three question 6_3 fields.
			String temp1 = "";
			if (StringUtils.isNotNull(editQ631.getText().toString().trim())) {
				temp1 += editQ631.getText().toString().trim();
			}

			if (StringUtils.isNotNull(editQ632.getText().toString().trim())) {
				temp1 += "#" + editQ632.getText().toString().trim();
			}

			if (StringUtils.isNotNull(editQ633.getText().toString().trim())) { // 问题6_3的保存操作
				temp1 += "#" + editQ633.getText().toString().trim();
			}
			if (di63 == null) {
				di63 = new DreamItem();
				di63.setDreamId(ds.getId());
				di63.setType(Constant.dreamTypedescription);
				di63.setMastSeq(4);
				di63.setSubSeq(3);
				di63.setTitle(context.getResources().getString(
						R.string.description_dream_question6_3));
				di63.setContent(temp1);

				if (ds == null || Constant.dreamSubmitted.equals(ds.getState())) {

				} else {
					int id = WarmApplication.dbManager.addDreamIteam(di63);
					di63.setId(id);
				}
			} else {
				di63.setContent(temp1);

				if (ds == null || Constant.dreamSubmitted.equals(ds.getState())) {

				} else {
					WarmApplication.dbManager.updateDreamItem(di63);
				}
			}

		} else {
			// For a draft answered no, all rows with mastSeq 4 and subSeq 1 to 3 are removed; the
			// in-memory di61 to di63 are left as they were.
			if (ds == null || Constant.dreamSubmitted.equals(ds.getState())) { // 对应的项目。不删除但不保存
			} else {
				WarmApplication.dbManager.deleteDreamItemByMastSeqAndSubSeq( // 否则，对应数据做删除。如果原有梦中人的问题做过修改，现在是否，做删除。
						ds.getId(), 4, 1);
				WarmApplication.dbManager.deleteDreamItemByMastSeqAndSubSeq(
						ds.getId(), 4, 2);
				WarmApplication.dbManager.deleteDreamItemByMastSeqAndSubSeq(
						ds.getId(), 4, 3);
			}

		}

		// Questions 7 to 10 are copied back on every save, whatever question 5 holds.
		di7.setContent(editQ7.getText().toString().trim());
		di8.setContent(editQ8.getText().toString().trim());
		di9.setContent(editQ9.getText().toString().trim());
		di10.setContent(editQ10.getText().toString().trim());

		// A submitted dream is never written to the database; its item list is rebuilt in fixed
		// question order. di61 to di63 go in only when they were loaded or created.
		if (ds == null || Constant.dreamSubmitted.equals(ds.getState())) { // 如果为梦境提交记录。不保存到数据库中，
																			// 保存到梦境实体中。
			List<DreamItem> these = new ArrayList<DreamItem>();
			these.add(di2);
			these.add(di3);
			these.add(di4);
			these.add(di5);
			if (di61 != null) {
				these.add(di61);
			}
			if (di62 != null) {
				these.add(di62);
			}
			if (di63 != null) {
				these.add(di63);
			}
			these.add(di7);
			these.add(di8);
			these.add(di9);
			these.add(di10);
			ds.setItems(these);
		} else {
			// Only the record and the fixed items are written here; the question 6 rows were
			// already inserted, updated or deleted above.
			WarmApplication.dbManager.updateDreamRecord(ds);
			WarmApplication.dbManager.updateDreamItem(di2);
			WarmApplication.dbManager.updateDreamItem(di3);
			WarmApplication.dbManager.updateDreamItem(di4);
			WarmApplication.dbManager.updateDreamItem(di5);
			WarmApplication.dbManager.updateDreamItem(di7);
			WarmApplication.dbManager.updateDreamItem(di8);
			WarmApplication.dbManager.updateDreamItem(di9);
			WarmApplication.dbManager.updateDreamItem(di10);
		}

	}

	/**
	 * Returns 0 for a null dream, 1 when the title or the answer to question 2 or 3 is missing or
	 * blank, 2 when any other expected item is missing or blank, and 3 when everything is
	 * answered. Question 6 items are required only when question 5 is yes; for example, with
	 * answer no and questions 4, 5 and 7 to 10 filled, the result is 3.
	 */
	public int canCommit(DreamService ds) {
		if (ds != null) {
			DreamItem sub2 = null;
			DreamItem sub3 = null;
			DreamItem sub4 = null;
			DreamItem sub5 = null;
			DreamItem sub6 = null;
			DreamItem sub7 = null;
			DreamItem sub8 = null;
			DreamItem sub9 = null;
			DreamItem sub10 = null;
			DreamItem sub11 = null;
			DreamItem sub12 = null;

			List<DreamItem> dis = ds.getItems();
			if (dis != null) {
				// Items are matched by title again; sub6 to sub8 stand for questions 6_1 to 6_3
				// and sub9 to sub12 for questions 7 to 10.
				for (DreamItem d : ds.getItems()) {
					if (d.getTitle()
							.equals(getResources().getString(
									R.string.description_dream_question2))) {
						sub2 = d;
					}
					if (d.getTitle()
							.equals(getResources().getString(
									R.string.description_dream_question3))) {
						sub3 = d;
					}
					if (d.getTitle()
							.equals(getResources().getString(
									R.string.description_dream_question4))) {
						sub4 = d;
					}
					if (d.getTitle()
							.equals(getResources().getString(
									R.string.description_dream_question5))) {
						sub5 = d;
					}
					if (d.getTitle()
							.equals(getResources().getString(
									R.string.description_dream_question6_1))) {
						sub6 = d;
					}
					if (d.getTitle()
							.equals(getResources().getString(
									R.string.description_dream_question6_2))) {
						sub7 = d;
					}
					if (d.getTitle()
							.equals(getResources().getString(
									R.string.description_dream_question6_3))) {
						sub8 = d;
					}
					if (d.getTitle()
							.equals(getResources().getString(
									R.string.description_dream_question7))) {
						sub9 = d;
					}
					if (d.getTitle()
							.equals(getResources().getString(
									R.string.description_dream_question8))) {
						sub10 = d;
					}
					if (d.getTitle()
							.equals(getResources().getString(
									R.string.description_dream_question9))) {
						sub11 = d;
					}
					if (d.getTitle()
							.equals(getResources().getString(
									R.string.description_dream_question10))) {
						sub12 = d;
					}
				}

			}

			if (!StringUtils.isNotNull(ds.getContent())
					|| sub2 == null || !StringUtils.isNotNull(sub2.getContent())
					|| sub3 == null || !StringUtils.isNotNull(sub3.getContent())) {
				return 1; // 弹出必填问题
			}
			if (sub4 == null || sub5 == null || sub9 == null || sub10 == null
					|| sub11 == null || sub12 == null) {
				return 2; // 询问是否提交
			}

			if (getResources().getString(R.string.yes).equals(
					sub5.getContent())) {
				if (!StringUtils.isNotNull(sub4.getContent())
						|| !StringUtils.isNotNull(sub5.getContent())
						|| sub6 == null || !StringUtils.isNotNull(sub6.getContent())
						|| sub7 == null || !StringUtils.isNotNull(sub7.getContent())
						|| sub8 == null || !StringUtils.isNotNull(sub8.getContent())
						|| !StringUtils.isNotNull(sub9.getContent())
						|| !StringUtils.isNotNull(sub10.getContent())
						|| !StringUtils.isNotNull(sub11.getContent())
						|| !StringUtils.isNotNull(sub12.getContent())) {

					return 2; // 询问是否提交
				} else {
					return 3; // 可以提交
				}
			} else {
				if (!StringUtils.isNotNull(sub4.getContent())
						|| !StringUtils.isNotNull(sub5.getContent())
						|| !StringUtils.isNotNull(sub9.getContent())
						|| !StringUtils.isNotNull(sub10.getContent())
						|| !StringUtils.isNotNull(sub11.getContent())
						|| !StringUtils.isNotNull(sub12.getContent())) {
					return 2; // 询问是否提交
				} else {
					return 3; // 可以提交
				}
			}
		} else {
			return 0; // 提交失败
		}

	}

	/**
	 * Created as the activity is constructed, so it handles messages on the UI thread, where
	 * dialogs and views may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case saveSuccess:
				// The decision uses ds1, the state as it stood right after saving, not the live
				// fields.
				int flag = canCommit(ds1);
				if (flag == 0) {
					p.dismiss();
					StringUtils.makeText(context, getResources().getString(
							R.string.commit_fail));
				} else if (flag == 1) {
					p.dismiss();
					new NeedAnswerDialog(context, R.style.shareDialog, ds1,
							true).show();
				} else if (flag == 2) {
					// Any unanswered optional question asks for confirmation, and the commit only
					// goes ahead if the dialog reports isOk when it is dismissed.
					p.dismiss();
					final ChoiceAnswerDialog choiceAnswerDialog = new ChoiceAnswerDialog(
							context, R.style.shareDialog);
					choiceAnswerDialog.show();
					choiceAnswerDialog
							.setOnDismissListener(new OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									// Declining keeps the user on this screen to fill them in.
									if (choiceAnswerDialog.isOk()) {
										new Thread(commitRunnable).start();
									}
								}
							});
				} else if (flag == 3) {
					// The progress dialog stays up here; the commitSuccess or no-network message
					// that follows dismisses it.
					new Thread(commitRunnable).start();
				}
				break;

			case commitSuccess:
				p.dismiss();
				// commitRunnable posts this message even when submitDream returned null, which
				// ends in the error toast below.
				ServiceOrder so = (ServiceOrder) msg.obj;
				if (so != null) {
					Intent in = new Intent(context, PaymentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("so", so);
					// PaymentActivity receives the order together with ds, not the snapshot ds1.
					bundle.putSerializable("ds", ds);
					in.putExtra("bundle", bundle);
					startActivity(in);
					// Finishing triggers onDestroy, which runs saveDreamRecord once more on the
					// committed dream.
					finish();
					Map<String,String> map = new HashMap<String,String>();
					map.put("state", "提交");
					map.put("maxItemSeq", "10");
					MobclickAgent.onEvent(context, "dreamCreate",map);
				} else {
					StringUtils.makeText(context,
							getResources().getString(R.string.error));
				}
				break;
			// Posted by commitRunnable when no network connection is found.
			case 200:
				p.dismiss();
				StringUtils.makeText(context, getResources().getString(
						R.string.no_net));
				break;
			}
		}
	};

	/**
	 * For a draft, the record is reread from the database so that canCommit sees the rows that
	 * were just inserted or deleted; a submitted dream is never stored locally, so ds itself, with
	 * its rebuilt item list, is used.
	 */
	Runnable saveRunnable = new Runnable() {

		@Override
		public void run() {
			saveDreamRecord();
			if (ds == null || Constant.dreamSubmitted.equals(ds.getState())) {// 如果没保存到数据库中。即已经提交后的。
				ds1 = ds;
			} else {
				ds1 = WarmApplication.dbManager.findDreamServiceById(ds.getId());
			}

			handler.sendEmptyMessage(saveSuccess);
		}
	};

	/**
	 * Runs off the UI thread because submitDream is a network call; once an order comes back, the
	 * local draft row of ds1 is deleted, while a submitted dream has no local row to delete.
	 */
	Runnable commitRunnable = new Runnable() {
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				ServiceOrder so = WarmApplication.webInterface.submitDream(ds1);
				if (so != null) {
					if (ds == null
							|| Constant.dreamSubmitted.equals(ds.getState())) {
					} else {
						WarmApplication.dbManager
								.deleteDreamServiceByDreamServiceId(ds1.getId());
					}
				}

				Message msg = new Message();
				msg.what = commitSuccess;
				msg.obj = so;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(200);

			}
		}
	};

	@Override
	public void onBackPressed() {
		// super finishes the activity, so onDestroy saves the edits; the Umeng event records that
		// the dream was left as a draft.
		super.onBackPressed();
		Map<String,String> map = new HashMap<String,String>();
		map.put("state", "草稿");
		map.put("maxItemSeq", "10");
		MobclickAgent.onEvent(context, "dreamCreate",map);
	}
}
