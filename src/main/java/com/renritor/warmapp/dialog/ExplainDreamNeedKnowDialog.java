/*
 * Shows the dream-explanation notice, sized to 90% by 80% of the screen, with a price taken from
 * preferences. It can also show a "don't show again" row whose image toggles on each tap. Pressing
 * the button saves that toggle as the user's explainDreamNeedKnow flag in dbManager, but only when
 * the row is shown. It then marks isOk and closes, so the caller can tell a confirmation from a
 * back-key cancel.
 */
package com.renritor.warmapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.entity.UserFlag;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;

public class ExplainDreamNeedKnowDialog extends Dialog implements View.OnClickListener{

	private Context context;
	/**
	 * This holds the row's toggle state; it starts false for each new dialog and is only saved
	 * when the button is pressed.
	 */
	private boolean noPointFlag = false;
	private LinearLayout noPointLL;
	private ImageView noPointImage;
	private Button button;
	/**
	 * Set by the constructor, it decides both whether the row is visible and whether the button
	 * writes to the database.
	 */
	private boolean noPointShow = true;
	/**
	 * Stays false if the dialog is closed with the back key, since touching outside is disabled.
	 */
	private boolean isOk = false;
	private TextView price;
	
	public boolean isOk() {
		return isOk;
	}


	public ExplainDreamNeedKnowDialog(Context context, int theme, boolean noPointShow) {
		super(context, theme);
		this.context = context;
		this.noPointShow = noPointShow;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.explain_dream_need_know);
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		Window window = this.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		// For example, a 1080 by 1920 screen gives a dialog of 972 by 1536.
		layoutParams.width = (int) (((Integer)SystemUtils.getWidthAndHeight(context).get(0)) * 0.9); /// 设置dialog宽度
		layoutParams.height = (int) (((Integer)SystemUtils.getWidthAndHeight(context).get(1)) * 0.8); /// 设置dialog高度
		window.setAttributes(layoutParams);
		price = (TextView) findViewById(R.id.price);
		noPointLL = (LinearLayout) findViewById(R.id.no_point_ll);
		noPointImage = (ImageView) findViewById(R.id.no_point_img);
		button = (Button) findViewById(R.id.button);
		if (noPointShow) {
			noPointLL.setVisibility(View.VISIBLE);
		}else{
			noPointLL.setVisibility(View.GONE);
		}
		noPointLL.setOnClickListener(this);
		button.setOnClickListener(this);
		// The text is content31, then the price, then content32; when the stored price is null or
		// empty, the fixed string "50" is used instead.
		if (StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.dreamPrice))) {
			price.setText(context.getResources().getString(R.string.explain_dream_need_know_content31) + FileUtils.getMessage(WarmApplication.spf1, Constant.dreamPrice) + context.getResources().getString(R.string.explain_dream_need_know_content32));
		}else{
			price.setText(context.getResources().getString(R.string.explain_dream_need_know_content31) + "50" + context.getResources().getString(R.string.explain_dream_need_know_content32));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_point_ll:
			if (!noPointFlag) {
				noPointImage.setImageResource(R.drawable.explain_dream_no_point_selected);
				noPointFlag = true;
			}else{
				noPointImage.setImageResource(R.drawable.explain_dream_no_point_nomal);
				noPointFlag = false;
			}
			break;
		case R.id.button:
			// The record is looked up by the user name stored in spf1; when none exists, a new one
			// is created under that same name.
			UserFlag uf = WarmApplication.dbManager.findUserFlagByUserName(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
			if (noPointShow) {
				// Either branch writes the current toggle, so an existing record that was set to 1
				// is reset to 0 when the box is left unticked.
				if (noPointFlag) {
					if (uf != null) {
						uf.setExplainDreamNeedKnow(1);
						WarmApplication.dbManager.updateUserFlag(uf);
					}else{
						UserFlag userFlag = new UserFlag();
						userFlag.setUserName(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
						userFlag.setExplainDreamNeedKnow(1);
						WarmApplication.dbManager.addUserFlag(userFlag);
					}
				}else{
					if (uf != null) {
						uf.setExplainDreamNeedKnow(0);
						WarmApplication.dbManager.updateUserFlag(uf);
					}else{
						UserFlag userFlag = new UserFlag();
						userFlag.setUserName(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
						userFlag.setExplainDreamNeedKnow(0);
						WarmApplication.dbManager.addUserFlag(userFlag);
					}
				}
			}
			// isOk is set before dismiss, so a dismiss listener calling isOk() already sees true.
			isOk = true;
			dismiss();
			break;
		}
	}
}
