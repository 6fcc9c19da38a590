/*
 * Shows a list of Live entries as rows, picking the row layout and the fee, viewer-count and
 * remaining-days display from a mode fixed in the constructor. Tapping a row shows a shared
 * progress dialog and starts a GetLivePreviewThread, which loads the preview over the network and
 * posts the outcome to the Handler. The Handler dismisses the dialog and, on success, passes the
 * Live to the static getLivePreviewSuccess. That method decides, from login, fee, purchase,
 * ownership and type text, which activity to open. Other screens can call the static routing
 * methods directly with any Context.
 */
package com.renritor.warmapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.LiveActivity;
import com.renritor.warmapp.activity.LivePreviewActivity;
import com.renritor.warmapp.activity.LiveWatchActivity;
import com.renritor.warmapp.activity.LoginActivity;
import com.renritor.warmapp.activity.WebViewVideoActivity;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.entity.httpEntity.Live;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LiveHomeAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Each mode maps to flags in the first constructor: LIVE clears all three, HISTORY sets
	 * isHistory, USERHOME adds isHomeList and BOUGHT_LIVE adds isMyBoughtLive. An unknown value
	 * leaves all flags false, which behaves like LIVE.
	 */
	public static final int ADAPTER_TYPE_LIVE=1,ADAPTER_TYPE_HISTORY=2,ADAPTER_TYPE_USERHOME=3,ADAPTER_TYPE_BOUGHT_LIVE= 4;
	private List<Live> list = new ArrayList<Live>();
	private boolean isHistory = false ;//标识是否是回放页面
	private boolean isHomeList = false ;//标识是否是用户中心页面的档案
	private boolean isMyBoughtLive = false ;//标识是否是用户中心页面的我买的直播
	/**
	 * The list is kept by reference, not copied. One progress dialog is created here and reused
	 * for every row tap.
	 */
	public LiveHomeAdapter(Context context, List<Live> list ,int listType) {
		super();
		this.context = context;
		this.list = list;
		switch (listType) {
		case ADAPTER_TYPE_LIVE:
			this.isHistory = false ;
			this.isHomeList = false ;
			this.isMyBoughtLive = false ;
			break;
		case ADAPTER_TYPE_HISTORY:
			this.isHistory = true ;
			this.isHomeList = false ;
			this.isMyBoughtLive = false ;
			break;
		case ADAPTER_TYPE_USERHOME:
			this.isHistory = true ;
			this.isHomeList = true ;
			this.isMyBoughtLive = false ;
			break;
		case ADAPTER_TYPE_BOUGHT_LIVE:
			this.isHistory = true ;
			this.isHomeList = false ;
			this.isMyBoughtLive = true ;
			break;

		default:
			break;
		}
		progressDialog = AppUtils.createDialog(context);
	}

	/**
	 * isMyBoughtLive stays false with this constructor, so the remaining-days display is never
	 * shown.
	 */
	public LiveHomeAdapter(Context context, List<Live> list, boolean isHistory, boolean isHomeList) {
		super();
		this.context = context;
		this.list = list;
		this.isHistory = isHistory;
		this.isHomeList = isHomeList;
		progressDialog = AppUtils.createDialog(context);
	}
	/**@deprecated 废弃的构造器,此方法已废弃*/
	@Deprecated
	public LiveHomeAdapter(Context context, List<Live> list, boolean isHistory,boolean isMyBoughtLive, boolean isHomeList) {
		super();
		this.context = context;
		this.list = list;
		this.isHistory = isHistory;
		this.isHomeList = isHomeList;
		progressDialog = AppUtils.createDialog(context);
	}

	/**
	 * Only the list reference changes; the mode flags keep the values from construction.
	 */
	public void setList(List<Live> list, boolean isHistory) {
		this.list = list;
		notifyDataSetChanged();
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

	/**
	 * The layout is chosen only when a row is inflated. Recycled rows keep it, which works because
	 * the mode never changes after construction.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		final Live data = list.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			if (isHomeList) {
				convertView = View.inflate(context, R.layout.item_home_grid_live, null);
			} else {
				convertView = View.inflate(context, R.layout.item_live, null);
			}
			vh.imgLiveItemHead = (ImageView) convertView.findViewById(R.id.imgLiveItemHead);
			vh.tvLiveItemName = (TextView) convertView.findViewById(R.id.tvLiveItemName);
			vh.tvLiveItemLevel = (TextView) convertView.findViewById(R.id.tvLiveItemLevel);
			vh.tvLiveItemCount = (TextView) convertView.findViewById(R.id.tvLiveItemCount);
			vh.tvLiveItemStatus = (TextView) convertView.findViewById(R.id.tvLiveItemStatus);
			vh.tvLiveItemLiveInfo = (TextView) convertView.findViewById(R.id.tvLiveItemLiveInfo);
			vh.imgLiveItemLiveImg = (ImageView) convertView.findViewById(R.id.imgLiveItemLiveImg);
			vh.tvLiveItemCountText = (TextView) convertView.findViewById(R.id.tvLiveItemCountText);
			vh.tvLiveFee = (TextView) convertView.findViewById(R.id.tvLiveFee);
			vh.rlLiveItemInfo = (RelativeLayout) convertView.findViewById(R.id.rlLiveItemInfo);
			vh.rlLiveItemInfoLayout = (RelativeLayout) convertView.findViewById(R.id.rlLiveItemInfoLayout);
			vh.rlLiveItemCount = (RelativeLayout) convertView.findViewById(R.id.rlLiveItemCount);
			vh.tvLiveVaildDay = (TextView) convertView.findViewById(R.id.tvLiveVaildDay);
			vh.rlLiveItemVaild = (RelativeLayout) convertView.findViewById(R.id.rlLiveItemVaild);
			vh.tvLiveVaildDay = (TextView) convertView.findViewById(R.id.tvLiveVaildDay);
			vh.rlLiveItemVaild = (RelativeLayout) convertView.findViewById(R.id.rlLiveItemVaild);
			// The info block is hidden once per inflated row in every mode that sets isHistory.
			if (isHistory) {
				vh.rlLiveItemInfoLayout.setVisibility(View.GONE);
			}
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// For paid items with known remaining days, the text reads "有效期剩:N天". For example, 5 days
		// gives "有效期剩:5天" with rlLiveItemVaild hidden, and 0 days shows rlLiveItemVaild. Both
		// views are hidden otherwise, so recycled rows drop old values.
		if (isMyBoughtLive) {
          if (data.getIsFee() == 1 && data.getRemainingDays() != null) {
			vh.tvLiveVaildDay.setVisibility(View.VISIBLE);
			vh.tvLiveVaildDay.setText("有效期剩:"+data.getRemainingDays()+"天");
			// Safe to unbox here because the null case was excluded in the enclosing test.
			if (data.getRemainingDays() == 0) {
				vh.rlLiveItemVaild.setVisibility(View.VISIBLE);
			}else {
				vh.rlLiveItemVaild.setVisibility(View.GONE);
			}
		  } else {
			vh.tvLiveVaildDay.setVisibility(View.GONE);
			vh.rlLiveItemVaild.setVisibility(View.GONE);
		  }
		}
		// In history modes the price is appended to the type text; for example, "回放" with sale
		// price 9 gives "回放/ ¥9". In live mode the price goes to tvLiveFee as "9元/人" and the
		// viewer count is hidden.
		if (data.getIsFee() == 1) {
			if (isHistory) {
				String priceText = "/ ¥"+data.getSalePrice();
				vh.tvLiveItemStatus.setText(data.getTypeDescr()+priceText);
				vh.tvLiveItemCountText.setVisibility(View.VISIBLE);
			} else {
				vh.tvLiveFee.setVisibility(View.VISIBLE);
				vh.tvLiveItemCount.setVisibility(View.GONE);
				String string = data.getSalePrice()+"元/人";
				vh.tvLiveFee.setText(string);
				vh.tvLiveItemCountText.setVisibility(View.GONE);
				vh.tvLiveItemStatus.setText(data.getTypeDescr());
			}
		} else {
			// For an integer count, values of 100000 or more are shown in units of 10000,
			// truncated: 123456 shows "12万人" and 99999 shows "99999人".
			String text = data.getWatchingCount() / 100000 > 0 ? data.getWatchingCount() / 10000 + "万人" : data.getWatchingCount() + "人";
			vh.tvLiveItemCount.setText(text);
			vh.tvLiveItemCount.setVisibility(View.VISIBLE);
			vh.tvLiveFee.setVisibility(View.GONE);
			vh.tvLiveItemStatus.setText(data.getTypeDescr());
			vh.tvLiveItemCountText.setVisibility(View.VISIBLE);
		}
		// This label depends only on the type text and not on the fee branch: "看过" for replays,
		// "在看" otherwise.
		if ("回放".equals(data.getTypeDescr())) {
			vh.tvLiveItemCountText.setText("看过");
		}else {
			vh.tvLiveItemCountText.setText("在看");
		}

		vh.tvLiveItemName.setText(data.getName());
		vh.tvLiveItemLevel.setText(data.getLevelTitle());
		// Certified experts get no level label.
		if (data.getIsExpert() == 1) {//0,普通用户1，专栏认证专家
			vh.tvLiveItemLevel.setVisibility(View.GONE);
		} else {
			vh.tvLiveItemLevel.setVisibility(View.VISIBLE);
		}
		vh.tvLiveItemLiveInfo.setText(data.getTitle());

		// A placeholder is set before each asynchronous load so a recycled row does not keep the
		// previous row's image while the new one loads.
		vh.imgLiveItemHead.setImageResource(R.drawable.bingjiaoshou_img);
		ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + data.getPhoto(), vh.imgLiveItemHead);
		vh.imgLiveItemLiveImg.setImageResource(R.drawable.morentupian);
		ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + data.getImage(), vh.imgLiveItemLiveImg);

		// Listeners are replaced on every bind so they capture this row's data and not a recycled
		// row's.
		vh.rlLiveItemInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppUtils.goToHomeActivity(context, data.getUsername());
			}
		});//用户档案
		// An entry with no thirdpartId but a web URL counts as third-party and has no count area.
		// goToFreeLivePreview uses the same test to open the web view.
		if (!StringUtils.isNotNull(data.getThirdpartId()) && StringUtils.isNotNull(data.getWebUrl())) {//第三方活动
			vh.rlLiveItemCount.setVisibility(View.GONE);
		}else {
			vh.rlLiveItemCount.setVisibility(View.VISIBLE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getLivePreview(data.getId());
			}
		});//活动详情
		return convertView;
	}

	/**
	 * Message codes for the Handler; 200 is used literally for "no network".
	 */
	private static final int GET_LIVE_PREVIEW_INFO_SUCCESS = 1;
	private static final int GET_LIVE_PREVIEW_INFO_FAIL = 33;//获取直播预览信息失败

	/**
	 * With no Looper argument, this Handler runs on the thread that builds the adapter, normally
	 * the UI thread, so dialog and toast work happens there. The dialog is dismissed only while it
	 * is showing and the Activity-cast context is not finishing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_LIVE_PREVIEW_INFO_SUCCESS:
				if (progressDialog != null && progressDialog.isShowing() && !((Activity) context).isFinishing()) {
					progressDialog.dismiss();
				}
				Live live = (Live) msg.obj;
				// On success, navigation is delegated to the shared static router.
				getLivePreviewSuccess(context,live);
				break;
			case GET_LIVE_PREVIEW_INFO_FAIL:
				if (progressDialog != null && progressDialog.isShowing() && !((Activity) context).isFinishing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(context, context.getResources().getString(R.string.preview_get_fail), Toast.LENGTH_SHORT).show();
				break;
			case 200://无网络
				if (progressDialog != null && progressDialog.isShowing() && !((Activity) context).isFinishing()) {
					progressDialog.dismiss();
				}
				StringUtils.makeText(context,context.getResources().getString(R.string.no_net));
				break;
			default:
				break;
			}
		}
	};

	private CustomProgressDialog progressDialog;
	/**
	 * Each call shows the dialog and starts its own thread. One of the three handled messages
	 * dismisses the dialog.
	 */
	public void getLivePreview(int id) {
		progressDialog.show();
		new GetLivePreviewThread(id).start();
	}

	/**
	 * 获取直播信息成功后跳转
	 */
	public static void getLivePreviewSuccess(Context context,Live live){
		// Paid items need a login. When the user is not logged in, isLogin has already opened the
		// login screen and routing stops here.
		if (live.getIsFee() == 1 && !isLogin(context))
			return;

		// Ownership compares the username stored in preferences with the publisher's username.
		String mCurrentUserName = FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername);
		String livePublishUserUserName = live.getUsername();
		boolean isOwner = mCurrentUserName.equals(livePublishUserUserName);//当前用户与发布直播用户是同一个用户

		WLOG.d("thirdpartId:"+live.getThirdpartId());
		if (live.getIsFee() == 1) { // 付费
			WLOG.d("Remaining:"+live.getRemainingDays());
			// A purchase counts only when hasBuy is nonzero and remaining days are present and
			// nonzero; the owner always passes. For example, hasBuy 1 with 0 days goes to the
			// purchase preview.
			if ((live.getHasBuy() != 0 && live.getRemainingDays() != null && live.getRemainingDays() != 0)
					|| isOwner) {//已购买且未过期,或当前用户发布的直播
				goToFreeLivePreview(context,live,isOwner);
			} else {//未购买或购买后过期
				goToPreviewAndBuyerActivity(context,live,isOwner);
			}
		} else {//免费按钮，没有价格
			goToFreeLivePreview(context,live,isOwner);
		}
	}

	/**
	 * Live and owner flag go straight into the intent extras; goToLiveActivity instead wraps the
	 * Live in a Bundle.
	 */
	private static void goToPreviewAndBuyerActivity(Context context,Live live,boolean isOwner){
		Intent intent = new Intent(context,
				LivePreviewActivity.class);
		intent.putExtra("isOwner", isOwner);
		intent.putExtra("live", live);
		context.startActivity(intent);
	}
	/**
	 * Third-party web entries are checked first. "直播" and "回放" open the live screens. For "预告"
	 * with type "live", status "0" goes to the preview page and "1" to the live screen, and other
	 * statuses do nothing; type "playback" shows a toast. Any other type text shows an error
	 * toast.
	 */
	private static void goToFreeLivePreview(Context context,Live live,boolean isOwner){
		/**第三方活动优先*/
		if (!StringUtils.isNotNull(live.getThirdpartId()) && StringUtils.isNotNull(live.getWebUrl())) {
			goToWebViewActivity(context,live);
			return;
		}else if ("直播".equals(live.getTypeDescr()) || "回放".equals(live.getTypeDescr())) {
			goToLiveActivity(context,live);
		} else if ("预告".equals(live.getTypeDescr())) {
			if (live.getType().equals("live")) {
				if (live.getStatus().equals("0")) {
					goToPreviewAndBuyerActivity(context,live,isOwner);
				} else if (live.getStatus().equals("1")) {
					goToLiveActivity(context,live);
				}
			} else if (live.getType().equals("playback")) {

				Toast.makeText(context, context.getResources().getString(R.string.live_anchor_finish),Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(context, "直播状态错误,当前状态为:"+live.getTypeDescr(),Toast.LENGTH_SHORT).show();;
		}
	}
	/**
	 * 由当前用户创建的正在直播的直播进入主播页面,否则进入观看页面
	 * @param context 当前上下文
	 * @param live {@link Live}
	 */
	public static void goToLiveActivity(Context context,Live live){
		// Only the publisher of an item whose type text is "直播" opens the broadcaster
		// LiveActivity; everyone else, including an owner viewing a replay, opens
		// LiveWatchActivity.
		String mCurrentUserName = FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername);
		String livePublishUserUserName = live.getUsername();
		if (("直播".equals(live.getTypeDescr())) && mCurrentUserName.equals(livePublishUserUserName)) {
			Intent intent = new Intent(context, LiveActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("live", live);
			intent.putExtra("bundle", bundle);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context, LiveWatchActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("live", live);
			intent.putExtra("bundle", bundle);
			context.startActivity(intent);
		}
	}

	/**
	 * 第三方活动详情
	 */
	public static void goToWebViewActivity(Context context,Live live){
		// Opens the item's web URL with the fixed live-center title.
		String webUrl = live.getWebUrl();
		Intent intent =	new	Intent(context, WebViewVideoActivity.class);
		intent.putExtra("url", webUrl);
		intent.putExtra("title", context.getResources().getString(R.string.center_title_live));
		context.startActivity(intent);
	}
	/**
	 * Besides answering, this opens LoginActivity whenever the user is not logged in.
	 */
	private static boolean isLogin(Context context){
		if (AppUtils.isLogin()) {
			return true;
		}
		context.startActivity(new Intent(context, LoginActivity.class));
		return false;
	}
	/**
	 * Runs the network request off the UI thread and reports back only through handler messages:
	 * SUCCESS carries the Live, FAIL covers a null result, and 200 covers no connection.
	 */
	private class GetLivePreviewThread extends Thread {
		private int id;
		public GetLivePreviewThread(int id) {
			this.id = id;
		}
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				Live live = WarmApplication.webInterface.getLivePreview(id);
				Message msg = new Message();
				msg.what = GET_LIVE_PREVIEW_INFO_SUCCESS;
				msg.obj = live;
				if (live != null) {
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(GET_LIVE_PREVIEW_INFO_FAIL);
				}
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	}

	/**
	 * Caches the view lookups on each inflated row through setTag, so binding skips findViewById.
	 */
	private class ViewHolder {
		ImageView  imgLiveItemHead,imgLiveItemLiveImg;
		TextView   tvLiveItemName,tvLiveItemLevel,tvLiveItemCount,tvLiveItemStatus,tvLiveItemLiveInfo,tvLiveFee,tvLiveVaildDay;
		private TextView tvLiveItemCountText;
		private RelativeLayout rlLiveItemInfo, rlLiveItemCount;
		RelativeLayout rlLiveItemVaild;
		private RelativeLayout rlLiveItemInfoLayout;
	}


}
