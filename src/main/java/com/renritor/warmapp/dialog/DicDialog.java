/*
 * Shows a list of ChoiceItem entries in a centred dialog and acts on the one tapped. An ordinary
 * item has its name copied into the caller's textView. The online and offline items instead start
 * an onOffLineThread, which asks WarmApplication.webInterface to change the stored user's state.
 * The worker then posts its result to handler, which updates the caller's textView and optional
 * imageView, or shows a toast. The dialog closes as soon as a named item is tapped, before any
 * server call finishes.
 */
package com.renritor.warmapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.DicAdapter;
import com.renritor.warmapp.entity.ChoiceItem;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DicDialog extends Dialog{
	
	private Context context;
	private ListView listView;
	private List<ChoiceItem> list;
	private TextView textView;
	private ImageView imageView;
	private String selectStr;
	/**
	 * This is the message code for a finished server call; 200 is the separate no-network code.
	 * Being a final int set from a literal, it is a compile-time constant, so it can serve as a
	 * switch case label.
	 */
	private final int changeStateSuccess = 1;

	public DicDialog(Context context, int theme, List<ChoiceItem> list, TextView textView, ImageView imageView, String selectStr) {
		super(context, theme);
		this.context = context;
		this.list = list;
		this.textView = textView;
		this.imageView = imageView;
		this.selectStr = selectStr;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dic_dialog);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		// Width and height are 70% of the values at index 0 and 1 of getWidthAndHeight, truncated:
		// for example, 1080 by 1920 gives 756 by 1344.
		layoutParams.width = (int) ((Integer)SystemUtils.getWidthAndHeight(context).get(0) * 0.7); /// 设置dialog宽度
		layoutParams.height = (int) ((Integer)SystemUtils.getWidthAndHeight(context).get(1) * 0.7); /// 设置dialog高度
		window.setAttributes(layoutParams);
		
		listView = (ListView) this.findViewById(R.id.list_view);
		listView.setAdapter(new DicAdapter(context, list, selectStr));
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An item with a null or empty name is ignored, and because dismiss sits inside
				// this check the dialog then stays open.
				ChoiceItem item = (ChoiceItem) parent.getItemAtPosition(position);
				if (item != null && StringUtils.isNotNull(item.getItemName())) {
					// Items are matched by their displayed text against the on_line and off_line
					// resources. For these two, textView is not set here; it changes only later,
					// if the server reports success.
					if (context.getResources().getString(R.string.on_line).equals(item.getItemName())) {
						// The user name is read from the spf1 preferences under
						// Constant.mUsername.
						onOffLineThread thread = new onOffLineThread(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername), "online");
						thread.start();
					} else if (context.getResources().getString(R.string.off_line).equals(item.getItemName())) {
						onOffLineThread thread = new onOffLineThread(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername), "offline");
						thread.start();
					} else {
						textView.setText(item.getItemName());
					}
					// Dismissing does not stop the started thread; its result still reaches
					// handler, which keeps references to the caller's views.
					dismiss();
				}
			}
		});
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the dialog, so
	 * view updates run there rather than on the worker thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case changeStateSuccess:
				// msg.obj is the map built in onOffLineThread.run: "state" holds the requested
				// state and "flag" holds the server's boolean reply. A false reply only shows an
				// error toast and leaves the views unchanged.
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				String status = (String) map.get("state");
				boolean flag = (Boolean) map.get("flag");
				if (flag) {
					if ("offline".equals(status)) {
						if (imageView != null) {
							imageView.setImageResource(R.drawable.consultant_off_line_img);
						}
						textView.setText(context.getResources().getString(R.string.off_line));
					} else {
						if (imageView != null) {
							imageView.setImageResource(R.drawable.begin_consulting_choice_img);
						}
						textView.setText(context.getResources().getString(R.string.on_line));
					}
				} else {
					StringUtils.makeText(context, context.getResources().getString(R.string.error));
				}
				break;
			case 200:
				StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
				break;
			}
		}
	};
	
	class onOffLineThread extends Thread{
		
		private String userName;
		private String state;
		
		public onOffLineThread(String userName, String state){
			this.userName = userName;
			this.state = state;
		}
		@Override
		public void run() {
			// The connection check runs on the worker thread; without a connection, no server call
			// is made and only code 200 is posted.
			if(NetUtils.checkNetworkConnection(context)){
				boolean flag = WarmApplication.webInterface.changeOnOffLine(userName, state);
				Message msg = new Message();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("state", state);
				map.put("flag", flag);
				msg.what = changeStateSuccess;
				msg.obj = map;
				handler.sendMessage(msg);
			}else{
				handler.sendEmptyMessage(200);
			}
		}
	}
}
