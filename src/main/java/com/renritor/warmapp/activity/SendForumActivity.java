/*
 * Screen for writing and posting a forum post. onCreate reads an optional preset type code and
 * name from the launching Intent. When the "isSlect" extra is true, it fetches the type list for a
 * dropdown; either way, a grid dialog can also pick the type. Both Runnables run on new threads
 * and only report back by posting message codes to handler, which updates views on the main
 * thread. The send button checks the type, title and content before starting the upload. A "true"
 * reply stores a refresh flag, broadcasts a refresh, logs analytics and closes the screen.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.ForumTypeAdapter;
import com.renritor.warmapp.adapter.ForumTypeDialogAdapter;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.dialog.ForumCodeTypeDialog;
import com.renritor.warmapp.entity.ForumType;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SendForumActivity extends Activity implements View.OnClickListener{

	private Context context;
	private CustomProgressDialog p;
	
	/*listView数据*/
	private List<ForumType> list;
	private ForumTypeAdapter forumTypeAdapter;
	
	/*控件*/
	private LinearLayout backLL;
	private Button rightButton;
	private TextView centerTitle;
	private RelativeLayout forumTypeRL;
	private View greyBG;
	private ListView listView;
	private ImageView forumTypeImg;
	private TextView forumType;
	private EditText forumTitleET;
	private EditText forumContentET;
	
	private String forumTypeName;
	private String forumTypeCode;
	private String forumTitleStr;
	private String forumContentStr;
	
	/**
	 * When true the type comes from the server-fetched dropdown; when false the Intent's preset
	 * name is shown and the dropdown arrow is hidden.
	 */
	private boolean isSlect = false;
	
	/**
	 * Message codes that the Runnables post and that handler switches on.
	 */
	private static final int getForumType = 1;
	private static final int getForumTypeFail = 2;
	private static final int sendForum = 3;
	private static final int error = 4;
	private static final int nonet = 5;
	private static final int getForumTypeNoNet = 6;

	private LinearLayout llForumSendSelectType;
	private TextView tvForumSendTypeName;
	private ForumCodeTypeDialog dialog;

	@SuppressWarnings("unchecked")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case getForumType:
				// The fetch Runnable only posts this code for a non-null, non-empty list, so
				// get(0) is safe here and becomes the default selection.
				list = (List<ForumType>) msg.obj;
				forumType.setText(list.get(0).getName());
				forumTypeName = list.get(0).getName();
				forumTypeCode = list.get(0).getCode();
				// The adapter gets the current name so it can mark the selected row.
				forumTypeAdapter = new ForumTypeAdapter(context, list, forumType.getText().toString().trim());
				listView.setAdapter(forumTypeAdapter);
				
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ForumType f = (ForumType) parent.getItemAtPosition(position);
						forumType.setText(f.getName());
						forumTypeName = f.getName();
						forumTypeCode = f.getCode();
						listView.setVisibility(View.GONE);
						greyBG.setVisibility(View.GONE);
						forumTypeImg.setImageResource(R.drawable.forum_type_down);
					}
				});
				break;
			case getForumTypeFail:
				StringUtils.makeText(context, getResources().getString(R.string.get_forum_type_failed));
				break;
			case getForumTypeNoNet:
				StringUtils.makeText(context, getResources().getString(R.string.no_net) + "," + getResources().getString(R.string.get_forum_type_failed));
				break;
			// The server reply is the string "true" on success; any other non-empty reply is shown
			// to the user as the message.
			case sendForum:
				p.dismiss();
				String obj = (String) msg.obj;
				if("true".equals(obj)){
					// finish() only schedules closing, so the toast, the broadcast and the
					// analytics calls after it still run.
					FileUtils.addMessage(WarmApplication.spf1, Constant.isRefrashForumList, "true");
					finish();
                    StringUtils.makeText(context, getResources().getString(R.string.send_forum_success));
                    Intent send = new Intent(Constant.reFrashForumList);
                    sendBroadcast(send);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("type", forumTypeName);//传入类型
                    MobclickAgent.onEvent(context, "bbsPost", map);
                    zhuge(forumTypeName);
				} else {
					StringUtils.makeText(context, obj);
				}
				
				break;
			// Posted when the send call returned a null or empty result.
			case error:
				p.dismiss();
				StringUtils.makeText(context, getResources().getString(R.string.error));
				break;
			case nonet:
				p.dismiss();
				StringUtils.makeText(context, getResources().getString(R.string.no_net));
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		p = AppUtils.createDialog(context);
		Intent i = getIntent();
		if(i != null){
			isSlect = i.getBooleanExtra("isSlect", false);
			forumTypeCode = i.getStringExtra("partCode");
			forumTypeName = i.getStringExtra("partName");
		}
		setContentView(R.layout.send_forum);
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		rightButton = (Button) findViewById(R.id.right_button);
		centerTitle = (TextView) findViewById(R.id.center_title);
		forumTypeRL = (RelativeLayout) findViewById(R.id.forum_type_RL);
		greyBG = findViewById(R.id.grey_bg);
		forumTypeImg = (ImageView) findViewById(R.id.forum_type_select_img);
		listView = (ListView) findViewById(R.id.forum_type_list);
		forumType = (TextView) findViewById(R.id.forum_type);
		forumTitleET = (EditText) findViewById(R.id.forum_title_ET);
		forumContentET = (EditText) findViewById(R.id.forum_content_ET);

		llForumSendSelectType = (LinearLayout) findViewById(R.id.llForumSendSelectType);
		tvForumSendTypeName = (TextView) findViewById(R.id.tvForumSendTypeName);
		backLL.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		llForumSendSelectType.setOnClickListener(this);
		
		centerTitle.setText(getResources().getString(R.string.send_forum));
		rightButton.setText(getResources().getString(R.string.send_forum_button));

		// Only the dropdown mode starts a fetch and wires the type row and grey overlay to clicks.
		if (isSlect) {
			new Thread(getForumTypeRunnable).start();
			forumTypeRL.setOnClickListener(this);
			greyBG.setOnClickListener(this);
		} else {
			forumTypeImg.setVisibility(View.INVISIBLE);
			forumType.setText(forumTypeName);
		}
		
		initData();
	}

	private void initData(){
		if(StringUtils.isNotNull(forumTypeCode)){
			tvForumSendTypeName.setText(forumTypeName);
			tvForumSendTypeName.setTextColor(getResources().getColor(R.color.collect_list_content_text_color));
		}

		// The dialog's callback dismisses it and, for a non-null choice, sets the code and both
		// type labels; the returned empty string carries nothing.
		dialog = new ForumCodeTypeDialog(this, "我想说", false, new ForumTypeDialogAdapter.ForumTypeGridSelect() {
			@Override
			public String onSelect(ForumTypeDialogAdapter.ForumGridType type) {
				dialog.dismiss();
				if(type != null){
					forumTypeCode = type.code;
					forumTypeImg.setVisibility(View.INVISIBLE);
					forumType.setText(type.title);
					tvForumSendTypeName.setText(type.title);
					tvForumSendTypeName.setTextColor(getResources().getColor(R.color.collect_list_content_text_color));
				}

				return "";
			}
		});
	}

	Runnable getForumTypeRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs on a worker thread: no network posts getForumTypeNoNet, and an empty or null
			// list posts getForumTypeFail.
			if (NetUtils.checkNetworkConnection(context)) {
				List<ForumType> forumType = WarmApplication.webInterface.getForumTypeList(1, 20);
				Message msg = new Message();
				if(forumType != null && forumType.size() > 0){
					msg.what = getForumType;
					msg.obj = forumType;
					handler.sendMessage(msg);
				}else {
					handler.sendEmptyMessage(getForumTypeFail);
				}
			}else {
				handler.sendEmptyMessage(getForumTypeNoNet);
			}
		}
	};

	Runnable sendForumRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
                // forumTitleStr and forumContentStr are set by onClick before this thread starts;
                // the username is read from stored preferences.
                String result = WarmApplication.webInterface.sendForum(forumTypeCode,
						FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername), 
						forumTitleStr, forumContentStr);
				if(StringUtils.isNotNull(result)){
                    Message msg = new Message();
					msg.what = sendForum;
					msg.obj = result;
					handler.sendMessage(msg);
				}else {
					handler.sendEmptyMessage(error);
				}
			} else {
				handler.sendEmptyMessage(nonet);
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.right_button:
			// Inputs are trimmed, then checked in order: type, title, content. The first missing
			// one shows a toast and stops the send.
			forumTitleStr = forumTitleET.getText().toString().trim();
			forumContentStr = forumContentET.getText().toString().trim();
			if(!StringUtils.isNotNull(forumTypeCode)){
				StringUtils.makeText(context, getResources().getString(R.string.choice_forum_type));
				return;
			}
			if(!StringUtils.isNotNull(forumTitleStr)){
				StringUtils.makeText(context, getResources().getString(R.string.forum_title_null));
				return;
			}
			if(!StringUtils.isNotNull(forumContentStr)){
				StringUtils.makeText(context, getResources().getString(R.string.forum_content_null));
				return;
			}
			// Every outcome of the send thread (sendForum, error, nonet) dismisses this dialog in
			// handler.
			p.show();
			new Thread(sendForumRunnable).start();
			break;
		case R.id.forum_type_RL:
			// A null list means no fetch has succeeded yet, so a tap retries the fetch instead of
			// opening the dropdown.
			if (list != null) {
				if(listView.getVisibility() == View.VISIBLE){
					greyBG.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					forumTypeImg.setImageResource(R.drawable.forum_type_down);
				}else {
					listView.setVisibility(View.VISIBLE);
					greyBG.setVisibility(View.VISIBLE);
					forumTypeImg.setImageResource(R.drawable.forum_type_up);
				}
				// Refreshes the adapter's highlight with the name currently shown.
				forumTypeAdapter.notify(forumType.getText().toString().trim());
			}else {
				new Thread(getForumTypeRunnable).start();
			}
			break;
		// Tapping the grey overlay closes the dropdown and resets the arrow.
		case R.id.grey_bg:
			listView.setVisibility(View.GONE);
			greyBG.setVisibility(View.GONE);
			forumTypeImg.setImageResource(R.drawable.forum_type_down);
			break;
		case R.id.llForumSendSelectType:
			dialog.show();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The session analytics calls are paired between onResume and onPause.
		MobclickAgent.onResume(context);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	/**
	 * Sends a "bbsSubmit" event with the type name as its only property; any exception is printed
	 * and swallowed, so the finished post is not affected.
	 */
	private void zhuge(String type){
		try {
			JSONObject object = new JSONObject();
			object.put("类别", type);
			AppUtils.zhugeCount("bbsSubmit", object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
