/*
 * Third step of the dream description, built like step two. The answer is kept as a DreamItem with
 * master sequence 2 and sub-sequence 0, and unlike step two it does not touch the DreamService
 * title. A background thread uses the id from the argument to reload the DreamService and its
 * item, and the handler then sets loaded and fills the box. Once loaded, onDestroy writes the text
 * and sets the row's question marker to 3. Back returns to DescriptionDreamFragment2_2, and Next,
 * which requires non-empty text, opens DescriptionDreamFragment2_4.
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
import com.renritor.warmapp.util.StringUtils;

import java.util.Date;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class DescriptionDreamFragment2_3 extends Fragment implements
		View.OnClickListener {

	private Context context;

	private InputMethodManager imm;
	private LinearLayout backLL;
	private LinearLayout shareLL;
	private TextView centerTitle;
	private EditText editText;
	private Button lastStepButton;
	private Button nextStepButton;
	private DreamService ds;
	// ds1 supplies the id and is handed on until ds has loaded. ds is the copy reloaded from the
	// database, and it stays null until the background load finishes.
	private DreamService ds1;

	private DreamItem dreamItem;
	// Stays false if the fragment is destroyed before the load message is handled, and then
	// nothing is saved.
	private boolean loaded;

	// Message code shared by the runnable's sendEmptyMessage and the handler's switch.
	private final int success = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();

		DescriptionDreamActivity.currentQuestion = 3;

		View view = inflater.inflate(R.layout.description_dream_fragment2_3,
				null, false);

		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		backLL = (LinearLayout) view.findViewById(R.id.back_ll);
		shareLL = (LinearLayout) view.findViewById(R.id.share_LL);
		centerTitle = (TextView) view.findViewById(R.id.center_title);
		editText = (EditText) view.findViewById(R.id.edit);
		lastStepButton = (Button) view.findViewById(R.id.last_step_button);
		nextStepButton = (Button) view.findViewById(R.id.next_step_button);

		backLL.setOnClickListener(this);
		shareLL.setVisibility(View.GONE);
		centerTitle.setText(context.getResources().getString(R.string.dream_question));
		lastStepButton.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);

		Bundle arg = this.getArguments();
		if (arg != null) {
			ds1 = (DreamService) arg.getSerializable("ds");
		}

		// Without a ds argument no load starts, so loaded stays false and nothing is saved.
		if (ds1 != null) {
			Thread thread = new Thread(runnable);
			thread.start();
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			((Activity)context).finish();
			break;
		case R.id.last_step_button:
			if (imm != null) {
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			FragmentTransaction transaction1 = getFragmentManager().beginTransaction();

			DescriptionDreamFragment2_2 fragment1 = new DescriptionDreamFragment2_2();
			Bundle args1 = new Bundle();
			// Going back passes the reloaded ds (ds1 until it has loaded), so 2_2 reloads the same
			// row and its saved answer.
			args1.putSerializable("ds", ds != null ? ds : ds1);
			fragment1.setArguments(args1);

			transaction1.replace(R.id.fragment, fragment1);
			transaction1.commit();
			break;
		case R.id.next_step_button:
			if (imm != null) {
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			String content = editText.getText().toString().trim();
			// The answer is not saved on this click. Replacing the fragment destroys it, and
			// onDestroy does the write.
			if (StringUtils.isNotNull(content)) {

				DescriptionDreamFragment2_4 fragment = new DescriptionDreamFragment2_4();
				Bundle args = new Bundle();
				args.putSerializable("ds", ds != null ? ds : ds1);
				fragment.setArguments(args);

				transaction.replace(R.id.fragment, fragment);
				transaction.commit();
			} else {
				StringUtils.makeText(context,
						context.getString(R.string.description_dream_no_content));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		String content = editText.getText().toString().trim();

		// Saves on every destroy, including empty text, once ds has loaded.
		if (loaded) {
			saveDreamRecord(content);
		}
	}

	private void saveDreamRecord(String content) {
		// ds is null when the reload found no row with that id, and then nothing is written.
		if (ds != null) {
			ds.setCreateTime(DateUtils.parseString(new Date(),
					"yyyy-MM-dd HH:mm:ss"));
			ds.setCurrentQuestion(3);

			// An item returned by the reload keeps its id and is updated. A new item has id 0 and
			// is inserted, and its returned key is stored so that a second save in this instance
			// updates it instead of inserting again.
			if (dreamItem == null) {
				dreamItem = new DreamItem();
			}
			dreamItem.setDreamId(ds.getId());
			dreamItem.setType(Constant.dreamTypedescription);
			// Master sequence 2 matches the findDreamItem(id, 2, 0) query in the runnable, which
			// is how this answer is found on return; step two uses 1.
			dreamItem.setMastSeq(2);
			dreamItem.setSubSeq(0);
			dreamItem.setTitle(context.getResources().getString(R.string.description_dream_question3));
			dreamItem.setContent(content);
			// The row update stores the reset creation time and question marker 3, whether the
			// item is then inserted or updated.
			WarmApplication.dbManager.updateDreamRecord(ds);
			if (dreamItem.getId() == 0) {
				int pk_id = WarmApplication.dbManager.addDreamIteam(dreamItem);
				dreamItem.setId(pk_id);
			} else {
				WarmApplication.dbManager.updateDreamItem(dreamItem);
			}
		}
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			ds = WarmApplication.dbManager.findDreamServiceById(ds1.getId());
			if (ds != null) {
				// An id of 0 skips the item query. dreamItem then stays null, so the box stays
				// empty and a new item is inserted on save.
				if (ds.getId() != 0) {
					dreamItem = WarmApplication.dbManager.findDreamItem(ds.getId(), 2,
							0);
				}
			}
			handler.sendEmptyMessage(success);
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case success:
				loaded = true;
				if (dreamItem != null) {
					editText.setText(dreamItem.getContent());
					if (dreamItem.getContent() != null) {
						editText.setSelection(dreamItem.getContent().length());
					}
				}

				break;
			default:
				break;
			}
		}

	};

}
