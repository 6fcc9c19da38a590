/*
 * Builds the personal page: a header with the user's photo and name, plus rows for user info,
 * collections, attention list, feedback, recommending the app, version check and about. onResume
 * refreshes the header from WarmApplication.spf1 each time the page shows, choosing between
 * logged-in and logged-out states. The version check runs on a worker thread in runnable. It sends
 * the result as a success message to handler, which picks between an update dialog and an
 * up-to-date toast.
 */
package com.renritor.warmapp.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.AboutActivity;
import com.renritor.warmapp.activity.AttentionListActivity;
import com.renritor.warmapp.activity.CollectListActivity;
import com.renritor.warmapp.activity.HomeActivity;
import com.renritor.warmapp.activity.LoginActivity;
import com.renritor.warmapp.activity.NickNameActivity;
import com.renritor.warmapp.entity.VersionInfo;
import com.renritor.warmapp.util.Util;
import com.renritor.warmapp.wight.CheckVersionDialog;
import com.renritor.warmapp.wight.CricleImageView;
import com.renritor.warmapp.wight.FeedBackDialog;
import com.renritor.warmapp.dialog.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人主页界面
 * 
 *
 */
@SuppressLint("NewApi")
public class MineFragment extends Fragment implements View.OnClickListener{
	/**
	 * Message code shared by runnable, which sends it, and handler, which matches on it.
	 */
	private final int success=1;
	private RelativeLayout userInfoRL,myCollectRL,myAttentionRL,feedBackRL,recommendRL,checkVersionRL,aboutRL;
	private ImageView userIV;
	private TextView userTV,userTV2;
    private Context context;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		context=getActivity();
		View v=inflater.inflate(R.layout.mine, null,false);
		userIV=(CricleImageView)v.findViewById(R.id.user_iv);
		userTV=(TextView)v.findViewById(R.id.user_tv);
		userTV2=(TextView)v.findViewById(R.id.user_tv2);
		userInfoRL=(RelativeLayout)v.findViewById(R.id.user_info_RL);
		myCollectRL=(RelativeLayout)v.findViewById(R.id.my_collect_rl);
		myAttentionRL=(RelativeLayout)v.findViewById(R.id.my_attention_rl);
		feedBackRL=(RelativeLayout)v.findViewById(R.id.feed_back_rl);
		recommendRL=(RelativeLayout)v.findViewById(R.id.recommend_rl);
		checkVersionRL=(RelativeLayout)v.findViewById(R.id.check_version_rl);
		aboutRL=(RelativeLayout)v.findViewById(R.id.about_rl);
		userInfoRL.setOnClickListener(this);
		myCollectRL.setOnClickListener(this);
		myAttentionRL.setOnClickListener(this);
		feedBackRL.setOnClickListener(this);
		recommendRL.setOnClickListener(this);
		checkVersionRL.setOnClickListener(this);
		aboutRL.setOnClickListener(this);
		return v;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Both image caches are cleared before loading, so a changed photo stored under the same
		// path is fetched again instead of served from cache.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
		// The stored photo path is appended to a fixed host. The request is made even when nobody
		// is logged in; the logged-out branch below then sets the default image resource.
		ImageLoader.getInstance().displayImage("http://warmapp.example"+Util.getMessage(WarmApplication.spf1,Constant.photo), userIV);
		// A non-empty registName is treated as logged in throughout this page.
		if(Util.isNotNull(Util.getMessage(WarmApplication.spf1, Constant.registName))){
			userTV.setText(Util.getMessage(WarmApplication.spf1, Constant.nickName));
			// The incomplete-profile hint shows unless all six of nickname, sex, age, model, phone
			// and email are non-empty. A single empty field, such as email, keeps it visible.
			if(Util.isNotNull(Util.getMessage(WarmApplication.spf1, Constant.nickName))&&Util.isNotNull(Util.getMessage(WarmApplication.spf1, Constant.sex))
					&&Util.isNotNull(Util.getMessage(WarmApplication.spf1, Constant.age))&&Util.isNotNull(Util.getMessage(WarmApplication.spf1, Constant.model))&&
					Util.isNotNull(Util.getMessage(WarmApplication.spf1, Constant.phone))&&Util.isNotNull(Util.getMessage(WarmApplication.spf1, Constant.email))){
				userTV2.setVisibility(View.GONE);
			}else{
				userTV2.setVisibility(View.VISIBLE);
				userTV2.setText(context.getResources().getString(R.string.info_no_finish));
			}
		}else {
			userTV2.setVisibility(View.GONE);
			userTV.setText(context.getResources().getString(R.string.no_login));
			userIV.setImageResource(R.drawable.user_photo_img);
		}
		
	}
	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
		case R.id.user_info_RL:
			// The routing order matters. With no registName the user goes to login, and a login
			// without a nickname goes to NickNameActivity first. Only when both are present does
			// HomeActivity open, with isMine set.
			if(!Util.isNotNull(Util.getMessage(WarmApplication.spf1, Constant.registName))){
				intent=new Intent(context, LoginActivity.class);
			}else if(!Util.isNotNull(Util.getMessage(WarmApplication.spf1, Constant.nickName))){
				intent=new Intent(context, NickNameActivity.class);
			}else {
				intent=new Intent(context, HomeActivity.class);
				intent.putExtra("isMine", true);
			}
			context.startActivity(intent);
			break;
		case R.id.my_collect_rl:
			Intent collectIntent=new Intent(context, CollectListActivity.class);
			context.startActivity(collectIntent);
			break;
		case R.id.my_attention_rl:
			intent=new Intent(context, AttentionListActivity.class);
			startActivity(intent);
			break;
		case R.id.recommend_rl:
			// ShareDialog is started as an activity, with shareFlag 1.
			Intent recommendIntent=new Intent(context, ShareDialog.class);
			recommendIntent.putExtra("shareFlag", 1);
			context.startActivity(recommendIntent);
			break;
		case R.id.check_version_rl:
			// The check makes a network call, so it runs on a new thread; each tap starts another
			// thread.
			new Thread(runnable).start();
			break;
		case R.id.feed_back_rl:
			Dialog feedBackDialog=new FeedBackDialog(context,R.style.shareDialog);
			feedBackDialog.show();
			break;
		case R.id.about_rl:
			Intent aboutIntent=new Intent(context, AboutActivity.class);
			context.startActivity(aboutIntent);
			break;
		}
	}
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case success:
				// The answer may come after the user has left; a dialog then has no window.
				if(!isAdded()){
					break;
				}
				VersionInfo vi=(VersionInfo) msg.obj;
				// A null result is reported the same as being up to date.
				if(vi!=null&&Util.isNotNull(vi.getLatestVersion()+"")){
					System.out.println(vi.getLatestVersion()+"--------"+Util.getAppVersionCode());
					// Numeric version codes are compared, not names. A latest code of 5 against an
					// installed 4 opens CheckVersionDialog; 4 against 4 shows the up-to-date
					// toast.
					if(vi.getLatestVersion()>Util.getAppVersionCode()){
						Dialog checkVersion=new CheckVersionDialog(context, R.style.shareDialog,vi);
						checkVersion.show();
					}else{
						Util.makeText(context, context.getResources().getString(R.string.current_new));
					}
				}else {
					Util.makeText(context, context.getResources().getString(R.string.current_new));
				}
				break;
			}
		}
	};
	Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			// When offline, no message is sent, so the tap gives no feedback.
			if(Util.checkNetworkConnection(context)){
				VersionInfo vi=WarmApplication.webInterface.checkVersion();
				Message msg=new Message();
				msg.what=success;
				msg.obj=vi;
				handler.sendMessage(msg);
			}
		}
	};
}
