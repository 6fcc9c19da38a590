/*
 * Lists the user's coupons in a pull-to-refresh list whose header row redeems an exchange code.
 * When launched with a nonzero "id" extra, it also lets the user pick a valid coupon and returns
 * it to the caller. Loading works in pairs: onRefresh and onLoad fetch a page into the shared
 * listPL field, then onRefreshView and onLoadView read that field to update the shown list.
 * Redeeming runs on a background thread that reports through the handler, which on success
 * refreshes the list again.
 */
package com.renritor.warmapp.activity;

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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.MyCouponAdapter;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.entity.httpEntity.HttpResult;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelleria.lib.util.entity.payment.Coupon;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyCouponActivity extends Activity implements PullToRefreshBase.OnRefreshListener,View.OnClickListener
{
	private Context context;
	private LinearLayout backLL;
	private LinearLayout shareLL;
	private TextView centerTitle;
	private PullToRefreshListView pullListView;
	private LinearLayout noDateLL;
	private ListView listView;
	private TextView noDateText;
	
	/**
	 * Backing list handed to the adapter; refresh replaces its contents and load-more appends, so
	 * this same instance must be kept.
	 */
	private List<Coupon> list = new ArrayList<Coupon>();
	/**
	 * Last page fetched by onRefresh or onLoad, null when the request failed; read by the matching
	 * view callback.
	 */
	private List<Coupon> listPL;

	/**
	 * One-based page number; each request asks for 10 coupons.
	 */
	private int currentPage = 1;
	private MyCouponAdapter adapter;
	private CustomProgressDialog progressDialog;
	private EditText etExchangeCode;
	private Button btnExchange;

	// non-zero when opened to select a coupon
	private long couponId;
	private Intent intent;
	private String serviceType;
	private String sourceId;

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		this.context = this;
		this.intent = getIntent();
		// Read as an int extra and widened; the default 0 means plain browsing with no selection.
		couponId = this.intent.getIntExtra("id", 0);
		serviceType = this.intent.getStringExtra("serviceType");
		sourceId = this.intent.getStringExtra("sourceId");
		WLOG.d("sourceId:"+sourceId);
		
		// When isNotNull rejects the extra, the service type falls back to "all" so the query
		// always gets a filter value.
		if(!StringUtils.isNotNull(serviceType)){
			serviceType = "all";
		}
		
		setContentView(R.layout.my_coupon);
		progressDialog = AppUtils.createDialog(context);
		
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		shareLL = (LinearLayout) findViewById(R.id.share_LL);
		centerTitle = (TextView) findViewById(R.id.center_title);
		backLL.setOnClickListener(this);
		shareLL.setVisibility(View.GONE);
		
		centerTitle.setText(context.getResources().getString(R.string.coupon));
		pullListView = (PullToRefreshListView) findViewById(R.id.collect_list_view);
		noDateLL = (LinearLayout) findViewById(R.id.no_data_ll);
		noDateText = (TextView) findViewById(R.id.no_date_text);
		
		pullListView.setOnRefreshListener(this);
		listView = pullListView.getRefreshableView();
		
		adapter = new MyCouponAdapter(context, list, couponId);
		listView.setAdapter(adapter);
		pullListView.setRefreshing(false);
		getListHeader();
		
		if(couponId != 0){
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					Coupon c= (Coupon) parent.getItemAtPosition(position);
					// header rows carry no coupon
					if(c == null){
						return;
					}
					WLOG.d("select coupon:"+position+",status:"+c.getState());
					// Only coupons whose state equals Constant.couponStateValid can be chosen;
					// others are ignored and the screen stays open.
					if(c.getState().equals(Constant.couponStateValid)){
						Bundle bundle=new Bundle();
						bundle.putSerializable("c", c);
						// The coupon goes back inside a Bundle under "c", attached to the
						// launching intent itself, which is returned with RESULT_OK.
						intent.putExtra("bundle", bundle);
						
						setResult(RESULT_OK, intent);
						finish();
					}
					
				}
			});
		}
	}

	private void getListHeader() {
		LinearLayout headerLayout = (LinearLayout) FrameLayout.inflate(this,R.layout.layout_coupon_exchange, null);
		etExchangeCode = (EditText) headerLayout.findViewById(R.id.etExchangeCode);
		btnExchange = (Button) headerLayout.findViewById(R.id.btnExchange);
		
		btnExchange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String code= etExchangeCode.getText().toString();
				WLOG.d("exchange code:"+code);
				// An empty field shows a toast instead of starting a request; the dialog is shown
				// before the thread starts and is dismissed by the handler.
				if(code != null && !code.equals("")){
					progressDialog.show();
					new exchangeCouponThread(code).start();
				}else{
					Toast.makeText(context, "请输入兑换码!", 0).show();
				}
				
			}
		});
		
		listView.addHeaderView(headerLayout);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back_ll:
			this.finish();
			break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Umeng session tracking is paired: this call is matched by MobclickAgent.onPause below.
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	public boolean onRefresh()
	{
		if (NetUtils.checkNetworkConnection(context))
		{
			// A refresh always restarts at page 1; after loading pages 1 to 3, pulling down
			// requests the first 10 coupons again.
			currentPage = 1;

			listPL = WarmApplication.webInterface.getMyCoupon(currentPage, 10,"",serviceType,sourceId);

			// True whenever the request produced a list, even an empty one.
			if (listPL != null)
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public void onRefreshView(boolean success)
	{
		if (NetUtils.checkNetworkConnection(context))
		{
			// The network is checked again here, so a connection lost between fetch and display
			// shows the no-network state.
			if (listPL == null)
			{
				noDateLL.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
				noDateText.setText(context.getResources().getString(
						R.string.error));
			} else if (listPL.size() == 0)
			{
				// An empty result only changes the message text; visibility is left as it was, so
				// a list already on screen stays shown.
				noDateText.setText(context.getResources().getString(
						R.string.forum_list_null));
			} else
			{
				noDateLL.setVisibility(View.GONE);
				pullListView.setVisibility(View.VISIBLE);
				list.clear();
				list.addAll(listPL);
				adapter.notifyDataSetChanged();
			}
		} else
		{
			// Offline, the placeholder replaces the list only when nothing is loaded yet;
			// otherwise a toast keeps the existing coupons visible.
			if (list.size() == 0)
			{
				noDateLL.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
				noDateText.setText(context.getResources().getString(
						R.string.no_net));
			} else
			{
				StringUtils.makeText(
						context,
						context.getResources()
								.getString(R.string.no_net));
			}
		}

	}

	@Override
	public boolean onLoad()
	{
		if (NetUtils.checkNetworkConnection(context))
		{
			currentPage++;

			listPL = WarmApplication.webInterface.getMyCoupon(currentPage, 10,"",serviceType,sourceId);

			if (listPL != null)
			{
				return true;
			}
			// Rolls the page back after a failed request: currentPage 2 becomes 3, the fetch
			// fails, it returns to 2, and the next load retries page 3.
			currentPage--;
		}
		return false;
	}

	@Override
	public void onLoadView(boolean success)
	{
		if (NetUtils.checkNetworkConnection(context))
		{
			if (listPL == null)
			{
				StringUtils.makeText(
						context,
						context.getResources()
								.getString(R.string.error));
			} else if (listPL.size() == 0)
			{
				StringUtils
						.makeText(
								context,
								context.getResources().getString(
										R.string.no_more_data));
			} else
			{
				// Load-more appends the new page after the existing rows instead of replacing
				// them.
				list.addAll(listPL);
				adapter.notify(list);
			}
		} else
		{
			StringUtils.makeText(context,
					context.getResources().getString(R.string.no_net));
		}

	}
	
	//兑换
		private class exchangeCouponThread extends Thread{
			
			private String code;
			
			public exchangeCouponThread(String code){
				this.code = code;
			}
			
			@Override
			public void run() {
				HttpResult<Coupon> httpResult = WarmApplication.webInterface.exchangeCoupon(code);
				// Any code other than 200 reaches the handler as message 100, with the server text
				// in obj.
				if(httpResult.getCode() == 200){
					Coupon result=httpResult.getResult();
					Message msg = new Message();
					msg.what = EXCHANGE_COUPON_SUCCESS;
					msg.obj = result;
					handler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = 100;
					msg.obj = httpResult.getStr();
					handler.sendMessage(msg);
				}
				
			}
		}

		//兑换
		private final int EXCHANGE_COUPON_SUCCESS = 0X01;
		
		/**
		 * Created as a field on the main thread, so messages posted by the exchange thread are
		 * handled there and may touch views.
		 */
		private Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				case EXCHANGE_COUPON_SUCCESS:
					// The dialog is dismissed only while it is still showing and the activity is
					// not finishing.
					if (progressDialog != null && progressDialog.isShowing()
							&& !isFinishing()) {
						progressDialog.dismiss();
					}
					etExchangeCode.setText("");
					// Clears the entered code and asks the list to refresh, as onCreate does, so
					// page 1 reloads with the redeemed coupon.
					pullListView.setRefreshing(false);
					break;

				// error
				case 100:
					String errMsg = null;
					if (msg.obj != null)
					{
						errMsg = (String) msg.obj;
					}
					if (progressDialog != null && progressDialog.isShowing()
							&& !isFinishing()) {
						progressDialog.dismiss();
					}
					// Falls back to the generic error string when the server sent no message.
					if (errMsg != null)
					{
						StringUtils.makeText(context, errMsg);
					} else
					{
						StringUtils.makeText(
								context,
								context.getResources().getString(
										R.string.error));
					}
					break;
					
				// no network
				case 200:
					if (progressDialog != null && progressDialog.isShowing()
							&& !isFinishing()) {
						progressDialog.dismiss();
					}
					StringUtils.makeText(
							context,
							context.getResources().getString(R.string.no_net));
					break;
				}
			}
		};
}
