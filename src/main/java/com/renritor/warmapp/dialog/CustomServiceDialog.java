/*
 * Action-list dialog in which the caller supplies CustomServiceItem entries, each with a label, a
 * click handler and an optional colour. CustomServiceAdapter renders them as rows of a ListView.
 * onCreate appends a final black 取消 row that dismisses the dialog, then binds the adapter to the
 * same list object the caller passed in. A row tap runs only that item's own listener, so it
 * closes the dialog only if that listener dismisses it.
 */
package com.renritor.warmapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服条件选择类
 * 
 */
public class CustomServiceDialog extends Dialog {

	private ListView lvCustomServer;
	private List<CustomServiceItem> listData;
	private CustomServiceAdapter adapter;
	private Context context;

	public CustomServiceDialog(Context context, List<CustomServiceItem> listData) {
		super(context);
		this.context = context;
		this.listData = listData;
	}

	public CustomServiceDialog(Context context, int theme,
			List<CustomServiceItem> listData) {
		super(context, theme);
		this.context = context;
		this.listData = listData;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom_server);
		setCanceledOnTouchOutside(true);
		setCancelable(true);

		Window window = getWindow();
		WindowManager.LayoutParams lay = window.getAttributes();
		int width = (SystemUtils.getWidthAndHeight(context)).get(0);
		// A 1080-pixel width gives an 864-pixel dialog; unlike the other dialogs here, gravity is
		// left to the theme.
		lay.width = (int) (width * 0.8);
		window.setAttributes(lay);

		lvCustomServer = (ListView) findViewById(R.id.lvCustomServer);

		// The cancel row is added to the caller's own list, so that list grows by one and must be
		// mutable; an unmodifiable list throws UnsupportedOperationException here.
		listData.add(new CustomServiceItem("取消",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				}, "#000000"));
		adapter = new CustomServiceAdapter(context, listData);

		lvCustomServer.setAdapter(adapter);
	}

	/**
	 * Renders each CustomServiceItem as one row, with the list position doubling as the item id.
	 */
	public static class CustomServiceAdapter extends BaseAdapter {

		private Context context;
		private List<CustomServiceItem> list = new ArrayList<CustomServiceItem>();

		public CustomServiceAdapter(Context context, List<CustomServiceItem> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled: a new row inflates item_dialog_custom_service and caches its
			// TextView in a ViewHolder tag, while a reused convertView returns its cached holder.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_dialog_custom_service, null);

				holder.tvCustomServiceTitle = (TextView) convertView
						.findViewById(R.id.tvCustomServiceTitle);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CustomServiceItem item = list.get(position);
			holder.tvCustomServiceTitle.setText(item.text);
			// The listener is set on every bind because a recycled row would otherwise keep the
			// previous item's handler.
			convertView.setOnClickListener(item.listener);

			// Colour is also set on every bind so recycled rows drop their old colour. A set
			// colour goes through Color.parseColor, for example "#000000" for the cancel row,
			// which throws IllegalArgumentException on an unparseable string; an unset one falls
			// back to R.color.main_color.
			if (StringUtils.isNotNull(item.color)) {
				holder.tvCustomServiceTitle.setTextColor(Color
						.parseColor(item.color));
			} else {
				holder.tvCustomServiceTitle.setTextColor(context.getResources()
						.getColor(R.color.main_color));
			}

			return convertView;
		}

		private class ViewHolder {

			private TextView tvCustomServiceTitle;

		}
	}

	/**
	 * Has no setters. Its fields are private, but the adapter reads them directly, which Java
	 * permits because both classes are nested in CustomServiceDialog.
	 */
	public static class CustomServiceItem {

		private String text;
		private View.OnClickListener listener;

		/**
		 * The color has default value.If you want to set this field a value
		 * ,please use the construct which has parameter of color
		 */
		private String color;

		/**
		 * Leaves color null, so the adapter renders the row in R.color.main_color.
		 */
		public CustomServiceItem(String text, View.OnClickListener listener) {
			super();
			this.text = text;
			this.listener = listener;
		}

		public CustomServiceItem(String text, View.OnClickListener listener,
				String color) {
			super();
			this.text = text;
			this.listener = listener;
			this.color = color;
		}

	}

}
