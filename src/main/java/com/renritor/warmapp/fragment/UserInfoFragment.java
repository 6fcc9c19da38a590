/*
 * Shows a user profile: a self-description (synopsis) plus optional sex, age and model values.
 * When the "isMine" argument is true, the values come from stored preferences through
 * Util.getMessage and two edit links are enabled; otherwise they come from the UserInfo passed as
 * "userInfo". onCreateView only binds views and listeners, and the values are filled in onResume,
 * so edits made in ChangeSynopsisActivity or UserInfoActivity appear on return. The synopsis is
 * capped at six lines, and a layout listener shows an expand toggle when the last line is cut;
 * onClick switches it using the isDown flag.
 */
package com.renritor.warmapp.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.ChangeSynopsisActivity;
import com.renritor.warmapp.activity.UserInfoActivity;
import com.renritor.warmapp.entity.UserInfo;
import com.renritor.warmapp.util.Util;

@SuppressLint("NewApi")
public class UserInfoFragment extends Fragment implements View.OnClickListener {

	private Context context;
	/**
	 * With no arguments this stays false and ui stays null, so onResume fills nothing.
	 */
	private boolean isMine = false;

	private TextView synopsisResetText;
	private TextView userInfoResetText;
	private TextView synopsisText;
	private LinearLayout downLL;
	private TextView downText;
	private ImageView downImage;
	private TextView sexText;
	private TextView ageText;
	private TextView modelText;
	private TextView userInfoNullText;

	/**
	 * True while the synopsis is expanded; onClick flips it, and the layout listener sets it back
	 * to false when it shows the collapsed toggle.
	 */
	private boolean isDown = false;
	/**
	 * Only set when viewing another user; it stays null for the own profile.
	 */
	private UserInfo ui;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		Bundle bundle = getArguments();
		if (bundle != null) {
			isMine = bundle.getBoolean("isMine");
			if (!isMine) {
				ui = (UserInfo) bundle.getSerializable("userInfo");
			}
		}
		View v = inflater.inflate(R.layout.user_info_fragment, null, false);
		synopsisResetText = (TextView) v.findViewById(R.id.synopsis_reset_text);
		userInfoResetText = (TextView) v.findViewById(R.id.userinfo_reset_text);
		synopsisText = (TextView) v.findViewById(R.id.synopsis_text);
		downLL = (LinearLayout) v.findViewById(R.id.down_ll);
		downText = (TextView) v.findViewById(R.id.down_text);
		downImage = (ImageView) v.findViewById(R.id.down_img);
		sexText = (TextView) v.findViewById(R.id.sex_text);
		ageText = (TextView) v.findViewById(R.id.age_text);
		modelText = (TextView) v.findViewById(R.id.model_text);
		userInfoNullText = (TextView) v.findViewById(R.id.user_info_null_text);
		// Only the own profile gets listeners on the edit links, so onClick's synopsis_reset_text
		// and userinfo_reset_text cases are reached only in that mode.
		if (isMine) {
			synopsisResetText.setVisibility(View.VISIBLE);
			userInfoResetText.setVisibility(View.VISIBLE);
			synopsisResetText.setOnClickListener(this);
			userInfoResetText.setOnClickListener(this);
		}

		// The toggle always has a listener, but onResume keeps it hidden until the synopsis is
		// found to be cut.
		downLL.setOnClickListener(this);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (isMine) {
			if (Util.isNotNull(Util.getMessage(WarmApplication.spf1,
					Constant.descr))) {
				synopsisText.setText(Util.getMessage(WarmApplication.spf1,
						Constant.descr));
				// The text starts collapsed with the toggle hidden, because whether it overflows
				// is known only after layout.
				synopsisText.setMaxLines(6);
				synopsisText.setEllipsize(TextUtils.TruncateAt.END);
				downLL.setVisibility(View.GONE);
				ViewTreeObserver vto = synopsisText.getViewTreeObserver();
				// After each layout pass, getEllipsisCount on the last laid-out line is above 0
				// only when the text was cut. For example, a nine-line text laid out in six lines
				// has an ellipsized sixth line, so the toggle appears in its "down" state. Once
				// the text is expanded, ellipsize is null and the count is 0, so expansion is
				// kept. The listener is not removed, and each onResume adds another.
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Layout l = synopsisText.getLayout();
						if (l != null) {
							int lines = l.getLineCount();
							if (lines > 0) {
								if (l.getEllipsisCount(lines - 1) > 0) {
									downLL.setVisibility(View.VISIBLE);
									downText.setText(context.getResources()
											.getString(R.string.user_info_down));
									downImage
											.setImageResource(R.drawable.user_info_down_img);
									isDown = false;
								}
							}
						}
					}
				});
			} else {
				// onClick compares against this placeholder so it is not passed on as a synopsis
				// to edit.
				synopsisText.setText(context.getResources().getString(
						R.string.mine_user_info_null1));
			}

			// The detail block shows when any of sex, age or model is stored, and each row shows
			// only if its own value is set. A stored sex of "M" shows man_text; any other
			// non-empty value shows women_text.
			if (Util.isNotNull(Util.getMessage(WarmApplication.spf1,
					Constant.sex))
					|| Util.isNotNull(Util.getMessage(WarmApplication.spf1,
							Constant.age))
					|| Util.isNotNull(Util.getMessage(WarmApplication.spf1,
							Constant.model))) {
				userInfoNullText.setVisibility(View.GONE);
				if (Util.isNotNull(Util.getMessage(WarmApplication.spf1,
						Constant.sex))) {
					sexText.setVisibility(View.VISIBLE);
					if ("M".equals(Util.getMessage(WarmApplication.spf1,
							Constant.sex)))
						sexText.setText(context.getResources().getString(
								R.string.man_text));
					else
						sexText.setText(context.getResources().getString(
								R.string.women_text));
				}
				if (Util.isNotNull(Util.getMessage(WarmApplication.spf1,
						Constant.age))) {
					ageText.setVisibility(View.VISIBLE);
					ageText.setText(Util.getMessage(WarmApplication.spf1,
							Constant.age));
				}
				if (Util.isNotNull(Util.getMessage(WarmApplication.spf1,
						Constant.model))) {
					modelText.setVisibility(View.VISIBLE);
					modelText.setText(Util.getMessage(WarmApplication.spf1,
							Constant.model));
				}
			} else {
				// With none of the three values stored, all rows are hidden and only the
				// placeholder line is shown.
				sexText.setVisibility(View.GONE);
				ageText.setVisibility(View.GONE);
				modelText.setVisibility(View.GONE);
				userInfoNullText.setVisibility(View.VISIBLE);
				userInfoNullText.setText(context.getResources().getString(
						R.string.mine_user_info_null2));
			}
		} else {
			// Mirrors the own-profile branch, using the UserInfo getters and the other_user_*
			// placeholders.
			if (ui != null) {
				if (Util.isNotNull(ui.getDescr())) {
					synopsisText.setText(ui.getDescr());
					synopsisText.setMaxLines(6);
					synopsisText.setEllipsize(TextUtils.TruncateAt.END);
					downLL.setVisibility(View.GONE);
					ViewTreeObserver vto = synopsisText.getViewTreeObserver();
					vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							Layout l = synopsisText.getLayout();
							if (l != null) {
								int lines = l.getLineCount();
								if (lines > 0) {
									if (l.getEllipsisCount(lines - 1) > 0) {
										downLL.setVisibility(View.VISIBLE);
										downText.setText(context.getResources()
												.getString(
														R.string.user_info_down));
										downImage
												.setImageResource(R.drawable.user_info_down_img);
										isDown = false;
									}
								}
							}
						}
					});
				} else {
					synopsisText.setText(context.getResources().getString(
							R.string.other_user_info_null1));
				}

				if (Util.isNotNull(ui.getSex())
						|| Util.isNotNull(ui.getAge())
						|| Util.isNotNull(ui.getModel())) {
					userInfoNullText.setVisibility(View.GONE);
					if (Util.isNotNull(ui.getSex())) {
						sexText.setVisibility(View.VISIBLE);
						if ("M".equals(ui.getSex()))
							sexText.setText(context.getResources().getString(
									R.string.man_text));
						else
							sexText.setText(context.getResources().getString(
									R.string.women_text));
					}
					if (Util.isNotNull(ui.getAge())) {
						ageText.setVisibility(View.VISIBLE);
						ageText.setText(ui.getAge());
					}
					if (Util.isNotNull(ui.getModel())) {
						modelText.setVisibility(View.VISIBLE);
						modelText.setText(ui.getModel());
					}
				} else {
					sexText.setVisibility(View.GONE);
					ageText.setVisibility(View.GONE);
					modelText.setVisibility(View.GONE);
					userInfoNullText.setVisibility(View.VISIBLE);
					userInfoNullText.setText(context.getResources().getString(
							R.string.other_user_info_null2));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.synopsis_reset_text:
			// The trimmed synopsis goes as the "synopsis" extra only when it differs from the
			// own-profile placeholder, so an empty profile opens the editor with no extra.
			Intent intent1 = new Intent(context, ChangeSynopsisActivity.class);
			if (!context.getResources().getString(
					R.string.mine_user_info_null1)
					.equals(synopsisText.getText().toString().trim())) {
				intent1.putExtra("synopsis", synopsisText.getText().toString()
						.trim());
			}
			startActivity(intent1);
			break;
		case R.id.down_ll:
			// Expanding raises the cap to 100 lines and drops the ellipsis; collapsing restores
			// six lines with an end ellipsis. Label and icon follow the state.
			if (!isDown) {
				isDown = true;
				synopsisText.setMaxLines(100);
				synopsisText.setEllipsize(null);
				downText.setText(context.getResources().getString(
						R.string.user_info_up));
				downImage.setImageResource(R.drawable.user_info_up_img);
			} else {
				isDown = false;
				synopsisText.setMaxLines(6);
				synopsisText.setEllipsize(TextUtils.TruncateAt.END);
				downText.setText(context.getResources().getString(
						R.string.user_info_down));
				downImage.setImageResource(R.drawable.user_info_down_img);
			}
			break;
		case R.id.userinfo_reset_text:
			// Starts with no extras; the new values appear when onResume reads the preferences
			// again.
			Intent intent2 = new Intent(context, UserInfoActivity.class);
			startActivity(intent2);
			break;
		}
	}
}
