/*
 * Read-only pop-up that shows a list of consultant labels in a grid under an optional title. Taps
 * on the outer layout, on the finish text or outside the window close it. Taps inside the grid
 * container are swallowed, so they never reach the outer layout's dismiss handler. The window is
 * stretched to the full display width, read from the hosting Activity.
 */
package com.renritor.warmapp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.adapter.ConsultantLabelGridAdapter;
import com.renritor.warmapp.util.StringUtils;
import com.pelleria.lib.util.entity.consultant.ConsultantLabel;

import java.util.ArrayList;
import java.util.List;

public class ConsultantLabelDialog extends Dialog implements OnClickListener {

	private Context context;
	// 显示标签
	private GridView gvDisplayLabels;

	private RelativeLayout rlDialogDisplayLabelsLayout;
	private LinearLayout llGridDisplayLabelsLayout;
	private TextView tvConsultantLabelDialogTitle;

	// 标签列表
	private List<ConsultantLabel> list = new ArrayList<ConsultantLabel>();

	// 完成
	private TextView tvFinish;

	private String title;

	/**
	 * 
	 * @param context
	 * @param theme
	 * @param list
	 *            所有的标签
	 * @param title
	 *            对话框标题
	 */
	public ConsultantLabelDialog(Context context, int theme,
			List<ConsultantLabel> list, String title) {
		super(context, theme);
		this.context = context;
		// The passed list replaces the empty default and goes straight to the grid adapter, with
		// no copy made here.
		this.list = list;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_display_labels);

		setCanceledOnTouchOutside(true);
		setCancelable(true);

		tvFinish = (TextView) findViewById(R.id.tvDialogDisplayLabelsFinish);
		gvDisplayLabels = (GridView) findViewById(R.id.gvDialogDisplayLabels);
		rlDialogDisplayLabelsLayout = (RelativeLayout) findViewById(R.id.rlDialogDisplayLabelsLayout);
		llGridDisplayLabelsLayout = (LinearLayout) findViewById(R.id.llGridDisplayLabelsLayout);
		tvConsultantLabelDialogTitle = (TextView) findViewById(R.id.tvConsultantLabelDialogTitle);

		// When StringUtils.isNotNull rejects the title, the layout's own title text stays in
		// place.
		if (StringUtils.isNotNull(title)) {
			tvConsultantLabelDialogTitle.setText(title);
		}

		rlDialogDisplayLabelsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConsultantLabelDialog.this.dismiss();
			}
		});

		// Giving the inner container its own no-op listener makes it consume the tap, so taps on
		// the label area don't fall through to the outer layout and dismiss the dialog.
		llGridDisplayLabelsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// do nothing
			}
		});
		tvFinish.setOnClickListener(this);

		gvDisplayLabels.setAdapter(new ConsultantLabelGridAdapter(context,
				list, 2));
		// Disabling the grid makes it display-only, so label cells don't react to presses or
		// clicks.
		gvDisplayLabels.setClickable(false);
		gvDisplayLabels.setPressed(false);
		gvDisplayLabels.setEnabled(false);

		// The cast requires context to be an Activity; any other Context throws ClassCastException
		// here.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		int width = size.x;

		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		// Only the width changes: the dialog spans the display's full width, for example 1080
		// pixels on a 1080-pixel display, while the height is left as the theme sets it.
		params.width = width;
		this.getWindow().setAttributes(params);
	}

	@Override
	public void onClick(View view) {
		// Only the finish text is routed to this listener, and any other id falls through.
		switch (view.getId()) {
		case R.id.tvDialogDisplayLabelsFinish:
			dismiss();
			break;
		}
	}

}
