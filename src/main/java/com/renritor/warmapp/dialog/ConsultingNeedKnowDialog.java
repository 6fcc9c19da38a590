/*
 * Notice dialog that shows the consultation terms from string resources with three highlighted
 * ranges. It offers a button to acknowledge them and a link that opens the rules page in
 * WebviewActivity. When the button is pressed and noPointShow is set, noPointFlag is saved to the
 * current user's UserFlag row through WarmApplication.dbManager, and a row is created if none
 * exists. noPointFlag changes only through clicks routed to the no_point_ll case, and isOk tells
 * callers the acknowledge button closed the dialog.
 */
package com.renritor.warmapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.WebviewActivity;
import com.renritor.warmapp.entity.UserFlag;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.SystemUtils;

public class ConsultingNeedKnowDialog extends Dialog implements OnClickListener {

	private TextView titleTV;
	private ImageView noPointImage;
	private TextView contentTV;
	private TextView roleTV;
	private Button button;
	private LinearLayout noPointLL;
	/**
	 * Flipped by the no_point_ll case in onClick; it is saved as VoiceConsultingNeedKnow, 1 when
	 * true and 0 when false.
	 */
	private boolean noPointFlag = false;
	/**
	 * When false, pressing the button skips every database write and only sets isOk and dismisses.
	 */
	private boolean noPointShow = true;
	private boolean isOk = false;

	private Context context;

	public boolean isOk() {
		return isOk;
	}

	public ConsultingNeedKnowDialog(Context context, int theme,
			boolean noPointShow) {
		super(context, theme);
		this.context = context;
		this.noPointShow = noPointShow;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_consulting_need_know);
		setCanceledOnTouchOutside(false);
		setCancelable(true);

		Window window = getWindow();
		WindowManager.LayoutParams lay = window.getAttributes();
		lay.gravity = Gravity.CENTER;
		// getWidthAndHeight is called twice, with index 0 read as width and index 1 as height, so
		// a 1080x1920 screen gives a 972x1536 window.
		int width = (SystemUtils.getWidthAndHeight(context)).get(0);
		int height = (SystemUtils.getWidthAndHeight(context)).get(1);
		lay.width = (int) (width * 0.9);
		lay.height = (int) (height * 0.8);
		window.setAttributes(lay);

		titleTV = (TextView) findViewById(R.id.title);
		contentTV = (TextView) findViewById(R.id.content_tv);
		noPointLL = (LinearLayout) findViewById(R.id.no_point_ll);
		noPointImage = (ImageView) findViewById(R.id.no_point_img);
		roleTV = (TextView) findViewById(R.id.role_tv);
		titleTV.setText(context.getResources().getString(
				R.string.consulting_need_know_title));
		contentTV.setText(context.getResources().getString(
				R.string.consulting_need_know_content));
		// The text is read back from the view as a plain String so that colour spans can be laid
		// over fixed character ranges.
		SpannableStringBuilder ssb = new SpannableStringBuilder(contentTV
				.getText().toString());
		// The offsets are fixed, end-exclusive indices into consulting_need_know_content. setSpan
		// throws IndexOutOfBoundsException if the text is shorter than an end index, so any edit
		// or translation of that string must keep all three ranges inside it.
		ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
				R.color.main_color)), 0, 83,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
				R.color.main_color)), 145, 186,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
				R.color.main_color)), 397, 554,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		contentTV.setText(ssb);

		button = (Button) findViewById(R.id.button);
		button.setText(context.getResources().getString(R.string.have_readed));

		// The toggle row is hidden here whatever noPointShow is.
		noPointLL.setVisibility(View.GONE);

		roleTV.setOnClickListener(this);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_point_ll:
			// Each click flips noPointFlag and swaps the image between its selected and normal
			// drawables.
			if (!noPointFlag) {
				noPointImage
						.setImageResource(R.drawable.explain_dream_no_point_selected);
				noPointFlag = true;
			} else {
				noPointImage
						.setImageResource(R.drawable.explain_dream_no_point_nomal);
				noPointFlag = false;
			}
			break;
		case R.id.button:
			// The user is looked up by the name stored in WarmApplication.spf1 under
			// Constant.mUsername, and null means that user has no flag row yet.
			UserFlag userFlag = WarmApplication.dbManager
					.findUserFlagByUserName(FileUtils.getMessage(
							WarmApplication.spf1, Constant.mUsername));
			if (noPointShow) {
				// Both branches follow one pattern: update the existing row, or insert a new one
				// for that user name, storing 1 when noPointFlag is true and 0 otherwise.
				if (noPointFlag) {
					if (userFlag != null) {
						userFlag.setVoiceConsultingNeedKnow(1);
						WarmApplication.dbManager.updateUserFlag(userFlag);
					} else {
						UserFlag userFlag1 = new UserFlag();
						userFlag1
								.setUserName(FileUtils.getMessage(
										WarmApplication.spf1,
										Constant.mUsername));
						userFlag1.setVoiceConsultingNeedKnow(1);
						WarmApplication.dbManager.addUserFlag(userFlag1);
					}
				} else {
					if (userFlag != null) {
						userFlag.setVoiceConsultingNeedKnow(0);
						WarmApplication.dbManager.updateUserFlag(userFlag);
					} else {
						UserFlag userFlag1 = new UserFlag();
						userFlag1
								.setUserName(FileUtils.getMessage(
										WarmApplication.spf1,
										Constant.mUsername));
						userFlag1.setVoiceConsultingNeedKnow(0);
						WarmApplication.dbManager.addUserFlag(userFlag1);
					}
				}
			}
			// Set whether or not a row was written.
			isOk = true;
			dismiss();
			break;
		case R.id.role_tv:
			// Opens the rules page while the dialog stays open; WebviewActivity receives the title
			// and url extras.
			Intent intent1 = new Intent(context, WebviewActivity.class);
			intent1.putExtra(
					"title",
					context.getResources().getString(
							R.string.begin_consulting_role_title));
			intent1.putExtra("url", Constant.consultingRole);
			context.startActivity(intent1);
			break;
		}
	}

}
