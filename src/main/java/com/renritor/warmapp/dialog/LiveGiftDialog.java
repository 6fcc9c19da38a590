/*
 * A bottom-anchored dialog that pages through the app-wide gift list eight gifts per grid, lets
 * the user pick one, and sends it for the given live session. onCreate builds the views and splits
 * WarmApplication.giftList into pages, each with its own LiveGiftAdapter and grid, plus a row of
 * page dots. It then starts a worker thread that fetches the user's nuanxinbi id and count. Worker
 * threads post their results to the handler, which updates the count label or, when a send returns
 * "true", sets isSend and dismisses. The send button stays disabled until a gift is tapped, and
 * onClick relies on that when it reads the selected gift's price.
 */
package com.renritor.warmapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.RechargeActivity;
import com.renritor.warmapp.adapter.ExpressionViewPagerAdapter;
import com.renritor.warmapp.adapter.LiveGiftAdapter;
import com.renritor.warmapp.entity.Gift;
import com.renritor.warmapp.entity.httpEntity.Live;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LiveGiftDialog extends Dialog implements View.OnClickListener {
	
	/**
	 * One list of gifts per page, filled by initViewPager; index i here lines up with adapterList
	 * and views at the same index.
	 */
	private List<List<Gift>> pagerList = new ArrayList<List<Gift>>();
	private List<LiveGiftAdapter> adapterList = new ArrayList<LiveGiftAdapter>();
	private List<View> views = new ArrayList<View>();
	
	
	private ViewPager viewPager;
	private LinearLayout viewPagerPointLL;
	private TextView getNuanxinbiTV;
	private TextView sendGiftTV;
	private TextView countTV;
	
	private Context context;
	private Gift selectedGift;
	private Live live;
	/**
	 * Becomes true only when the server answers "true" to a send, so after dismissal isSend tells
	 * the caller whether a gift actually went out.
	 */
	private boolean isSend;
	private int nuanxinbiId;
	/**
	 * Both stay 0 until the fetch result reaches the handler, so a send tapped before then
	 * compares the gift price against 0.
	 */
	private int nuanxinbiCount;
	
	/**
	 * Message codes for the handler; the no-network case uses the separate code 200.
	 */
	private final int getNuanxinbiSuccess = 1;
	private final int sendGiftSuccess = 2;
	
	public LiveGiftDialog(Context context, int theme,Live live) {
		super(context, theme);
		this.context = context;
		this.live = live;
	}
	
	/**
	 * Returns the last tapped gift, or null if none was tapped.
	 */
	public Gift getG() {
		return selectedGift;
	}

	public boolean isSend() {
		return isSend;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_gift_dialog);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		List<Integer> widthAndHeight = SystemUtils.getWidthAndHeight(context);
		// Index 0 of the SystemUtils result is used as the width, so the dialog spans the screen
		// across.
		lp.width = widthAndHeight.get(0);
		window.setAttributes(lp);
		
		window.setWindowAnimations(R.style.share_animation);
		
		initView();
		initData();
		initViewPager();
		// Started after initView because the handler writes the result into countTV.
		new Thread(getNuanxinbiRunnable).start();
	}
	
	private void initView(){
		viewPager = (ViewPager) findViewById(R.id.gift_view_pager);
		viewPagerPointLL = (LinearLayout) findViewById(R.id.gift_view_pager_point_ll);
		getNuanxinbiTV = (TextView) findViewById(R.id.get_nuanxinbi_tv);
		sendGiftTV = (TextView) findViewById(R.id.send_gift_tv);
		countTV = (TextView) findViewById(R.id.count_tv);
		
		sendGiftTV.setOnClickListener(this);
		getNuanxinbiTV.setOnClickListener(this);
		
		sendGiftTV.setBackgroundResource(R.drawable.button_false_bg);
		// Kept disabled until a grid item is tapped, so onClick never reads the price of a null
		// selectedGift.
		sendGiftTV.setEnabled(false);
	}
	
	private void initData(){
		cleanSelect();
		// Shows 0 until the background fetch fills nuanxinbiCount.
		countTV.setText(context.getResources().getString(R.string.nuanxinbi) + "：" + nuanxinbiCount);
	}
	
    private void initViewPager() { 
		// A null gift list leaves the pager with no pages and no dots.
		if(WarmApplication.giftList == null) return;
		
		// 8 gifts per page
		int pageCount = WarmApplication.giftList.size()/8;
		if(WarmApplication.giftList.size()%8 !=0){
			pageCount = pageCount + 1;
		}
		
		for(int page =  0; page < pageCount; page++) {
			List<Gift> gifts = new ArrayList<Gift>();
			for (int i = page * 8; i < (page + 1) * 8; i++){
				// Bounds check trims the last page when the list size is not a multiple of 8.
				if(i < WarmApplication.giftList.size()){
					gifts.add(WarmApplication.giftList.get(i));
				}
			}
			pagerList.add(gifts);
		}
		
		// The Gift objects are shared with WarmApplication.giftList, so a selected flag left set
		// elsewhere would otherwise show as selected here.
		cleanSelect();
		for(List<Gift> gifts : pagerList) {
			LiveGiftAdapter adapter = new LiveGiftAdapter(context, gifts);
			View view = LayoutInflater.from(context).inflate(R.layout.live_gift_grid_view, null);
			GridView gridView = (GridView) view.findViewById(R.id.grid_view);
			gridView.setAdapter(adapter);
			views.add(view);
			adapterList.add(adapter);
			// Each grid gets its own listener bound to that page's adapter and gift list.
			itemClick(gridView, adapter, gifts);
		}
		
		ExpressionViewPagerAdapter viewAdapter = new ExpressionViewPagerAdapter(views);
		
		// 设置Adapter
		viewPager.setAdapter(viewAdapter);
		// 设置viewPager的滑动监听
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// 设置底端小圆点
		setPoint();
    }
    
    private void itemClick(GridView gridView, final LiveGiftAdapter adapter, final List<Gift> gifts){
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedGift = (Gift) parent.getItemAtPosition(position);
				sendGiftTV.setBackgroundResource(R.drawable.main_color_button_bg);
				sendGiftTV.setEnabled(true);
				// Clears flags on every page, then flags only the tapped gift, so at most one gift
				// is selected across all pages; only this page's adapter is refreshed now.
				cleanSelect();
				selectedGift.setIsSelected(true);
				adapter.notify(gifts);
			}
		});
    }
    
    private void cleanSelect(){
    	for(List<Gift> gifts : pagerList) {
			for(Gift gift : gifts){
				gift.setIsSelected(false);
			}
		}
    }
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(final int position) {
			// Index of the dot to highlight; views.size() equals the page count.
			int current = position % views.size();
			LiveGiftAdapter adapter = adapterList.get(position);
			List<Gift> gifts = pagerList.get(position);
			
			if(adapter !=null && gifts!=null){
				// Refreshing on arrival makes a page show selection changes made while another
				// page was visible.
				adapter.notify(gifts);
			}
			
			for (int i = 0; i < views.size(); i++)
			{
				// The dots are the Buttons that setPoint added, in page order.
				Button iv = (Button) viewPagerPointLL.getChildAt(i);
				if(iv !=null){
					
					if(i == current) {
						iv.setBackgroundResource(R.drawable.white_point);
					} else {
						iv.setBackgroundResource(R.drawable.expression_gray_point);
					}
				}
			}
		}
	}
	
    private void setPoint() {
		for (int i = 0; i < views.size(); i++) {
			Button iv = new Button(context);
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// Fixed 15x15 pixel dots with 10-pixel side margins.
			ll.width = 15;
			ll.height = 15;
			ll.setMargins(10, 0, 10, 0);
			iv.setLayoutParams(ll);
			// The first dot starts white to match the pager's initial page 0.
			if (i == 0) {
				iv.setBackgroundResource(R.drawable.white_point);
			} else {
				iv.setBackgroundResource(R.drawable.expression_gray_point);
			}
			viewPagerPointLL.addView(iv);
		}
	}
    
	private void showNotNuanxinbi(){
		final AlertMessageDialog alertMessageDialog  = 
				new AlertMessageDialog(context, R.style.shareDialog, context.getResources().getString(R.string.live_not_nuanxinbi), context.getResources().getString(R.string.live_get_nuanxinbi));
		alertMessageDialog.show();
		alertMessageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Only confirming the alert leads to recharge; any other dismissal just closes the
				// alert.
				if(alertMessageDialog.isOk()){
					goToRechargeActivity();
				}
			}
		});
	}
    
    private void goToRechargeActivity(){
    	// Closes this dialog before opening RechargeActivity.
    	dismiss();
		Intent intent = new Intent(context, RechargeActivity.class);
		context.startActivity(intent); 
    }
    
	/**
	 * Builds the send body as JSON with three objects: "livegift" (selected gift name, id, price),
	 * "nuanxinbi" (gift name, the fetched nuanxinbiId, current username) and "usernuanpoint" (live
	 * id, live owner as providerName, current username); it runs on the send worker thread.
	 */
	private String getSendGiftForWebContent(){
		Map<String, Object> map = new HashMap<String,Object>();
		
		Map<String, Object> giftMap = new HashMap<String,Object>();
		giftMap.put("giftName", selectedGift.getGiftName());
		giftMap.put("id", selectedGift.getId());
		giftMap.put("price", selectedGift.getPrice());
		map.put("livegift", giftMap);
		
		Map<String, Object> nuanxinbiMap = new HashMap<String,Object>();
		nuanxinbiMap.put("giftName", selectedGift.getGiftName());
		nuanxinbiMap.put("id", nuanxinbiId);
		nuanxinbiMap.put("username",  FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
		map.put("nuanxinbi", nuanxinbiMap);
		
		Map<String, Object> userMap = new HashMap<String,Object>();
		userMap.put("id", live.getId());
		userMap.put("providerName", live.getUsername());
		userMap.put("username",  FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
		map.put("usernuanpoint", userMap);
		
		return JSON.toJSONString(map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_nuanxinbi_tv:
			// Both buttons first require a logged-in user with an alias and redirect to the
			// matching screen otherwise.
			if(!AppUtils.isLogin()){
				AppUtils.goToLogin(context);
				return;
			}
			if(!AppUtils.isHaveAlias()){
				AppUtils.goToSetAlias(context);
				return;
			}
			goToRechargeActivity();
			break;
		case R.id.send_gift_tv:
			if(!AppUtils.isLogin()){
				AppUtils.goToLogin(context);
				return;
			}
			if(!AppUtils.isHaveAlias()){
				AppUtils.goToSetAlias(context);
				return;
			}
			
			// A balance equal to the price is enough: with count 10, a price of 20 shows the
			// prompt and a price of 10 sends.
			if(nuanxinbiCount < selectedGift.getPrice()){
				showNotNuanxinbi();
			}else {
				// Disabled while the request runs to block repeat sends; the handler re-enables it
				// on failure or when there is no network.
				sendGiftTV.setEnabled(false);
				new Thread(sendGiftRunnable).start();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the dialog, so
	 * view updates in handleMessage run there instead of on the worker threads.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
				// Code 200 is shared by both runnables; the send button is re-enabled only if a
				// gift has been picked.
				if(selectedGift != null) sendGiftTV.setEnabled(true);
				break;
			case getNuanxinbiSuccess:
				@SuppressWarnings("unchecked")
				Map<String,Object> map = (Map<String,Object>) msg.obj;
				if(map != null){
					// The casts expect Integer values under "id" and "count"; a null map is
					// reported as a fetch failure.
					nuanxinbiId = (Integer)map.get("id");
					nuanxinbiCount = (Integer)map.get("count");
					countTV.setText(context.getResources().getString(R.string.nuanxinbi) + "：" + nuanxinbiCount);
				}else {
					StringUtils.makeText(context, context.getResources().getString(R.string.live_get_nuanxinbi_fail));
				}
				break;
				
			case sendGiftSuccess:
				String result = (String) msg.obj;
				
				// Only the exact string "true" counts as success; anything else, including null,
				// re-enables sending and shows an error.
				if("true".equals(result)){
					zhugeSendGift();
					isSend = true;
					cleanSelect();
					dismiss();
				}else {
					sendGiftTV.setEnabled(true);
					StringUtils.makeText(context, context.getResources().getString(R.string.error));
				}
				break;
			default:
				break;
			}
		}
	};
	
	Runnable getNuanxinbiRunnable = new Runnable() {

		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) { // 判断是否联网
				// The network call runs on this worker thread, and its map, possibly null, travels
				// to the handler in message.obj.
				Map<String,Object> map = WarmApplication.webInterface.getMyNuanxinbiCount();
				Message message = new Message();
				message.what = getNuanxinbiSuccess;
				message.obj = map;

				handler.sendMessage(message);
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	};
	
	Runnable sendGiftRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(NetUtils.checkNetworkConnection(context)){
				// The body is built here on the worker thread from selectedGift and the fetched
				// nuanxinbiId.
				String result = WarmApplication.webInterface.sendGift(getSendGiftForWebContent());
				Message msg = new Message();
				msg.what = sendGiftSuccess;
				msg.obj = result;
				handler.sendMessage(msg);
			}else {
				handler.sendEmptyMessage(200);
			}
		}
	};
	
	private void zhugeSendGift() {
		try {
			JSONObject param = new JSONObject();

			// The event parameter carries the live session id under this key.
			param.put("直播间id", live.getId());

			AppUtils.zhugeCount("giftSendClick", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
