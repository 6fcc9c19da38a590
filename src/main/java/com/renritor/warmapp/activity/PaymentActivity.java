/*
 * Shows an order summary for one of seven purchase kinds, applies a coupon, and takes the user
 * through prepayment, a payment channel and server confirmation. The kind comes from the "status"
 * value in the bundle. Network work runs on plain threads or a Timer and reports back through
 * mHandler on the UI thread, which moves the flow forward by message code. A pay click runs
 * prePayRunnable; on PAY_PREPARE_SUCCESS a zero amount goes straight to paySuccess, otherwise the
 * channel in payType starts, and its success callback (or onActivityResult for the jdPay path)
 * also ends in paySuccess. paySuccess then polls checkPayment until it replies "true" or five
 * tries pass, and the activity finishes. The fields order, list, payAmount and paymentStatus are
 * shared by every step, so initView and then initData must run before any click or handler message
 * reads them.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.RechargeAdapter;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.entity.TestD;
import com.renritor.warmapp.entity.httpEntity.HttpResult;
import com.renritor.warmapp.entity.httpEntity.Live;
import com.renritor.warmapp.entity.jdpay.JDBasePayOrderInfo;
import com.renritor.warmapp.entity.jdpay.JDCreateOrderResponse;
import com.renritor.warmapp.entity.jdpay.JDResult;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.renritor.warmapp.weixinpay.WXPay;
import com.renritor.warmapp.wight.CircularImage;
import com.renritor.warmapp.zhifubaopay.ZhifubaoPay;
import com.jdpaysdk.author.JDPayAuthor;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelleria.lib.util.entity.consultant.ConsultingCharacter;
import com.pelleria.lib.util.entity.consultant.ConsultingRecord;
import com.pelleria.lib.util.entity.consultant.ConsultingService;
import com.pelleria.lib.util.entity.payment.Coupon;
import com.pelleria.lib.util.entity.payment.Payment;
import com.pelleria.lib.util.entity.payment.ServiceOrder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.dplus.UMADplus;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面
 *
 */
public class PaymentActivity extends Activity implements View.OnClickListener{

	/**
	 * Values of paymentStatus, read from the "status" bundle key. A missing key defaults to
	 * PAY_STATUS_DREAM, and the same numbers appear as bare literals in getCouponRunnable, onClick
	 * and jdPay.
	 */
	public static final int PAY_STATUS_DREAM = 1;
	public static final int PAY_STATUS_RECHARGE = 2;
	public static final int PAY_STATUS_F2F = 3;
	public static final int PAY_STATUS_TEST = 4;
	public static final int PAY_STATUS_LIVE = 5;
	public static final int PAY_STATUS_CONSULTANT = 6;
	public static final int PAY_STATUS_COMMON = 7;
	/**
	 * paySuccess receives the literals 1, 2 and 3, which match these values, plus 0 for an order
	 * that costs nothing.
	 */
	private static final int PAY_WAY_STATUS_WEIXIN = 1;
	private static final int PAY_WAY_STATUS_ZHIFUBAO = 2;
	private static final int PAY_WAY_STATUS_JD = 3;

	private Context context;
	private Intent intent;
	private DreamService ds;
	private LinearLayout shareLL;
	private LinearLayout backLL;
	/**
	 * Stays -1 when the intent has no "bundle" extra; then no status branch in initData, zhugePay
	 * or jdPay matches.
	 */
	private int paymentStatus = -1;  // 1解梦 2暖心币充值 3面询 4测评 5直播 6咨询 7通用
	private CustomProgressDialog progressDialog;
	private ImageView zhifubaoSelect;
	private ImageView weixinSelect;
	private ImageView jdSelect;
	private RelativeLayout zhifubaoRL;
	private RelativeLayout weixinRL;
	private RelativeLayout jdRL;
	private TextView title;
	private TextView content;
	private TextView text_img;
	private LinearLayout llTextLayout,llImageLayout,llDescLayout;
	private LinearLayout llConsultingImage,llConsultingOrder;
	private ImageView ivConsultingPhoto;
	private TextView dateTV;
	private TextView centerTitle;
	private ServiceOrder order;
	private int orderId;
	private String code;
	private String serviceType;
	/**
	 * Set by the three selector rows in onClick and compared with Constant.zhifubaoPay, weixinPay
	 * and jdPay when PAY_PREPARE_SUCCESS arrives.
	 */
	private String payType = Constant.zhifubaoPay;
	private RelativeLayout couponRL;
	private TextView couponTV;
	private TextView payTV;
	private Coupon coupon;
	private Button payButton;
	private String couponAmount;   // 代金券金额
	/**
	 * Amount still owed after the coupon, as a decimal string set by calculatePrice or by the
	 * voluntary branch of initData. Every later step parses it with new BigDecimal, so it must be
	 * set before a pay click is handled.
	 */
	private String payAmount;   
	private CircularImage provider_photo_iv;    // 服务提供者头像
	private TextView service_type_tv;
	private TextView time_tv;   //服务项目/类型
	private TextView total_price_tv;    //总价格
	private EditText phone_et;
	private LinearLayout llPhoneNum;
	private TextView expect_time_tv;
	private LinearLayout payTypeLL;
	private WXPay wxPay;
	private String orderDesc;  // 订单的名称
	
	/**
	 * An id-only copy of the chosen coupon. list holds at most this one entry, and list is what
	 * prePayRunnable sends as ids and what paySuccess records on the Payment.
	 */
	private Coupon couponPost;
	private List<Coupon> list = new ArrayList<Coupon>();
	private Payment pay;
	private String orderType;   //支付类型
	private String sourceId;  //支付源id
	private TestD testD;
	private RechargeAdapter.RechargeData rechargeData;
	private ZhifubaoPay zhifubaoPay;
	private Live live;
	/**
	 * Replaced with the order total only in getConsultingServiceSuccess; the voluntary branch of
	 * initData pays exactly this value.
	 */
	private String totalAmount="0";
	/**
	 * Amount in fen (yuan times 100) for whichever of weixinPay or jdPay ran last.
	 */
	private String jdPayAmount;
	/**
	 * Set only on the consultant path, from the character or from the edit box. On pay, setMyPhone
	 * starts only when this is non-empty.
	 */
	private String phoneStr;
	private ConsultingCharacter cc;
	private ConsultingRecord cr;
	private ConsultingService cs;
	/**
	 * Copied from the loaded ConsultingService in getConsultingServiceSuccess. Statuses that never
	 * load a record leave it at 0.
	 */
	private int isVoluntary = 0;   //是否是体验服务单

	private TextView tvReleaseSuccess;
	private TextView tvValidDays;
	
	private RelativeLayout rlValidDaysLayout;
	private RelativeLayout rlConsultingTime,rlConsultingPrice,rlConsultingVoluntary;
	private TextView tvConsultingTimeCount,tvConsultingPrice,tvConsultingVoluntary,tvConsultingServiceTime;
	private TextView tvConsultingTitle;
	private TextView tvCommonOrderType,tvCommonOrderDesc;
	
	/**
	 * Message codes for mHandler. The offline checks also send the bare code 200, which shares the
	 * PAY_PREPARE_FAIL branch.
	 */
	private final int GET_COUPON_SUCCESS =10;
	private final int PAYMENT_SUCCESS = 11;
	private final int PAY_PREPARE_SUCCESS = 12;
	private final int PAY_PREPARE_FAIL = 13;
	private final int PAY_WX_CHANGE_CODE_SUCCESS = 14;
	private static final int GET_PHONE_SUCCESS = 21;
	private static final int PAYMENT_SUCCESS_NO_NOTIFY = 22;
	private static final int PAY_JD_ORDER_SUCCESS=23;
	private static final int getConsultingRecordDetailSuccess = 24;
	
	/**
	 * Created with the no-argument Handler constructor while the activity is constructed on the
	 * main thread, so it is bound to the main looper. Worker threads and the Timer in paymentCheck
	 * post here whenever views must change.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_COUPON_SUCCESS:
				// Dismissal is skipped once the activity is finishing, so a late message does not
				// touch a window that is closing.
				if(progressDialog !=null && progressDialog.isShowing()&& !isFinishing()){
					progressDialog.dismiss();
				}
				// coupon holds the first coupon found by getCouponRunnable, or keeps its earlier
				// value when none came back.
				calculatePrice(coupon);
				break;
				
			case PAYMENT_SUCCESS:
				if(progressDialog !=null && progressDialog.isShowing()&& !isFinishing()){
					progressDialog.dismiss();
				}
				// After the server confirms, the service is marked paid and opened: f2f goes to
				// the web detail page, mix goes to the chat screen, and im and voice open nothing.
				// Statuses other than F2F and CONSULTANT leave cs null and only return a result.
				if(cs !=null){
					cs.setState(Constant.consultingPaid);
					if(!"im".equals(serviceType) && !"voice".equals(serviceType)){
						if("f2f".equals(serviceType)){
							goToF2FDetailActivity(cs);
						}else if("mix".equals(serviceType)){
							ConsultingRecordListActivity.goToTencentImActivity(cs,PaymentActivity.this,false);
						}
					}
				}
				// The incoming intent goes back as the result data, so the caller's
				// onActivityResult sees RESULT_OK.
				setResult(RESULT_OK, intent);
				finish();
				break;

			case PAY_PREPARE_SUCCESS:
				if(progressDialog != null && progressDialog.isShowing() && !isFinishing()){
					progressDialog.dismiss();
				}
				WLOG.d("order:"+order.getCode());
				// No channel can start without an order code, so only a notice is shown.
				if(StringUtils.isNotNull(order.getCode())){
					BigDecimal bd;
					bd = new BigDecimal(payAmount);  //表示要支付的钱是0
					//当要支付的钱大于0时，才调起第三方支付接口
					if(bd.compareTo(BigDecimal.ZERO)  == 0){
						paySuccess("",0);
					}else {
						// A payType that matches none of the three constants does nothing here.
						if(Constant.zhifubaoPay.equals(payType)){
							zhifubaoPay.zhifubaoPay(payAmount,order.getCode());
						}else if(Constant.weixinPay.equals(payType)){
							weixinPay();
						}else if(Constant.jdPay.equals(payType)){
							jdPay();
						}
						
					}
				}else{
					StringUtils.makeText(context, getResources().getString(R.string.no_roder_code));
				}
				break;
			// Offline reports (what 200) and prepay or order failures share this branch. A
			// non-empty obj is shown as is; otherwise the generic error string is shown.
			case 200:
			case PAY_PREPARE_FAIL:
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				String str = (String)msg.obj;
				if(StringUtils.isNotNull(str)){
					StringUtils.makeText(context, str);
				}else{
					StringUtils.makeText(context, getResources().getString(R.string.error));
				}
				break;
				
			case PAY_WX_CHANGE_CODE_SUCCESS:
				// The order code here is the new one stored by changeCodeRunnable, and jdPayAmount
				// is the fen value computed in weixinPay.
				wxPay.WXRequest(order.getCode(), jdPayAmount);
				break;
			case GET_PHONE_SUCCESS:
				String phone = (String)msg.obj;
				phone_et.setText(phone);
				break;
			case PAYMENT_SUCCESS_NO_NOTIFY:
				if(progressDialog !=null && progressDialog.isShowing()&& !isFinishing()){
					progressDialog.dismiss();
				}
				// Reached after five checkPayment polls without "true". The user is told the
				// payment may have gone through, and the activity closes without setting a result.
				StringUtils.makeTextLong(PaymentActivity.this, "支付成功,但未收取到支付结果确认,请您稍后刷新支付结果!请勿在短时间内重新支付!");
				finish();
				break;
			case PAY_JD_ORDER_SUCCESS:
				JDCreateOrderResponse jdCreateOrderResponse = (JDCreateOrderResponse) msg.obj;
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				if(jdCreateOrderResponse != null){
					// Passes the server-created order id, the merchant and the sign to the SDK.
					// The outcome comes back in onActivityResult under the "jdpay_Result" extra.
					JDPayAuthor jdPayAuthor = new JDPayAuthor();
					jdPayAuthor.author(PaymentActivity.this,jdCreateOrderResponse.getOrderId(),jdCreateOrderResponse.getMerchant(),"YOUR_JD_PAY_APP_KEY",jdCreateOrderResponse.getSign());
				} else {
					final String errorString = "获取京东支付订单错误!请您稍候再试!";
					Message msg2 = new Message();
					msg2.obj = errorString;
					// 13 is the value of PAY_PREPARE_FAIL, so this text is shown through the
					// failure branch.
					msg2.what = 13;
					mHandler.sendMessage(msg2);
				}
				break;
			  case getConsultingRecordDetailSuccess:
				  if(progressDialog!=null && progressDialog.isShowing() &&!isFinishing()){
					  progressDialog.dismiss();
				  }
				  ConsultingRecord consultingRecord = (ConsultingRecord) msg.obj;
				  cr = consultingRecord;
				  // A record without a service leaves initView and initData unrun for this launch.
				  if (consultingRecord.getService()!=null){
					  cs = consultingRecord.getService();
					  getConsultingServiceSuccess();
				  }
				  break;
			}
		}
	};
	
	/**
	 * Loads the full consulting record for F2F and CONSULTANT before any view is bound. The record
	 * goes to getConsultingRecordDetailSuccess, or code 200 is sent when offline.
	 */
	class getConsultingRecordThread extends Thread{
		private long id;
		public getConsultingRecordThread(long id) {
			this.id = id;
		}
		@Override
		public void run() {
			if(NetUtils.checkNetworkConnection(context)){
				ConsultingRecord consultingRecord = WarmApplication.webInterface.getConsultingRecordDetail(id);
				Message message = new Message();
				message.what = getConsultingRecordDetailSuccess;
				message.obj = consultingRecord;
				mHandler.sendMessage(message);
			}else{
				mHandler.sendEmptyMessage(200);
			}
		}
	}
	
	/**
	 * Fills the phone box in the background through GET_PHONE_SUCCESS. Nothing is posted when the
	 * server returns no number, and no network check is made first.
	 */
	private Runnable getMyPhone = new Runnable() {
		
		@Override
		public void run(){
			String phone = WarmApplication.webInterface.getPhoneNumber();
			if(StringUtils.isNotNull(phone)){
				Message msg = new Message();
				msg.what = GET_PHONE_SUCCESS;
				msg.obj = phone;
				mHandler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Reserves the chosen coupon against the order before payment. With an empty list the server
	 * call is skipped and PAY_PREPARE_SUCCESS is posted at once. Otherwise only the exact reply
	 * "true" counts as success, and any other reply becomes the error text. For example, a list
	 * holding the coupon with id 5 sends "5".
	 */
	Runnable prePayRunnable = new Runnable() {
		
		@Override
		public void run() {
			String str = getCouponIdStrings(list);
			if(StringUtils.isNotNull(str)){
				if(NetUtils.checkNetworkConnection(context)){
					String result = WarmApplication.webInterface.prePay(order.getId(),str);
					if("true".equals(result)){
						mHandler.sendEmptyMessage(PAY_PREPARE_SUCCESS);
					}else{
						Message msg = new Message();
						msg.what = PAY_PREPARE_FAIL;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				}else{
					mHandler.sendEmptyMessage(200);
				}
			}else{
				mHandler.sendEmptyMessage(PAY_PREPARE_SUCCESS);
			}
		}
	};
	
	/**
	 * Runs only for a zero amount: it posts the Payment built in paySuccess, then starts the same
	 * polling as a paid order. paymentCheck only schedules a Timer, so no view is touched on this
	 * thread.
	 */
	Runnable orderRecordRunnable = new Runnable() {
		
		@Override
		public void run() {
			WarmApplication.webInterface.explainDreamPay(pay);
			paymentCheck();
		}
	};

	/**
	 * Picks the coupon offered by default. A total of zero skips the lookup. Otherwise the service
	 * type and source id sent depend on paymentStatus, and the first coupon returned replaces
	 * coupon. GET_COUPON_SUCCESS is posted in every case, so calculatePrice always runs and the
	 * dialog is dismissed.
	 */
	Runnable getCouponRunnable = new Runnable() {

		@Override
		public void run() {
			List<Coupon> list = null;
			String amount = order.getTotalAmount();
			BigDecimal bd = new BigDecimal(amount);
			if(bd.compareTo(BigDecimal.ZERO) !=0){
				switch (paymentStatus) {
					case 1:
						list = WarmApplication.webInterface.getMyCoupon(1,1,Constant.couponStateValid,"dream",ds.getId()+"");
						break;
		
					case 2:
						list = WarmApplication.webInterface.getMyCoupon(1,1,Constant.couponStateValid,"live",null);
						break;
		
					case 3:
						list = WarmApplication.webInterface.getMyCoupon(1,1,Constant.couponStateValid,"f2f",null);
						break;
		
					case 4:
						list = WarmApplication.webInterface.getMyCoupon(1,1,Constant.couponStateValid,"test",testD.getId()+"");
						break;
					case 5:      // 直播
						list = WarmApplication.webInterface.getMyCoupon(1,1,Constant.couponStateValid,"live",null);
						break;
					case 6:
						list = WarmApplication.webInterface.getMyCoupon(1,1,Constant.couponStateValid,"consulting",null);
						break;
					case 7:
						list = WarmApplication.webInterface.getMyCoupon(1,1,Constant.couponStateValid,order.getServiceType(),sourceId);
						break;
						
					default:
						break;
					}
				// A null or empty list leaves coupon as it was, for example the coupon passed in
				// the bundle for the consultant status.
				if(list !=null && list.size()>0){
					coupon = list.get(0);
				}
			}
			mHandler.sendEmptyMessage(GET_COUPON_SUCCESS);
		}
	};
	
	/**
	 * Asks the server for a new order code when the amount saved for the current code differs (see
	 * weixinPay). On success the code on order is replaced and the request goes out again. When
	 * offline or when the reply is empty, nothing is posted.
	 */
	Runnable changeCodeRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(NetUtils.checkNetworkConnection(context)){
				String str = WarmApplication.webInterface.changeOrderCode(order.getId());
				if(StringUtils.isNotNull(str)){
					order.setCode(str);
					mHandler.sendEmptyMessage(PAY_WX_CHANGE_CODE_SUCCESS);
				}
			}
		}
	};
	
	/**
	 * Saves the phone box contents. Live orders go through updateFeeLivePhone with the order id.
	 * Every other status goes through updateServicePhone with a JSON body keyed by the order's
	 * service id, and PAY_STATUS_TEST adds type "test".
	 */
	private Runnable setMyPhone = new Runnable() {
		
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				if(paymentStatus!=5){
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("consultingId",order.getServiceId());
					map.put("cellPhone",phone_et.getText()+"");
					if(paymentStatus == 4){
						map.put("type","test");
					}
					String data = JSON.toJSONString(map);
					WarmApplication.webInterface.updateServicePhone(data);
				}else {
					WarmApplication.webInterface.updateFeeLivePhone(order.getId(),phone_et.getText().toString());
				}
			}
		}
		
	};
	
	/**
	 * Saves the phone on the consulting character. The body carries the character id when it is
	 * non-zero, or else the service id as consultingId, plus cellPhone. When the character is null
	 * the map stays empty and "{}" is sent.
	 */
	class saveConsultingServiceThread extends Thread{
		private ConsultingService cs;
		
		public saveConsultingServiceThread(ConsultingService cs) {
			this.cs = cs;
		}

		@Override
		public void run() {
			if(NetUtils.checkNetworkConnection(context)){
				
				Map<String,Object> map = new HashMap<String,Object>();
				if(cs!=null){
					if(cs.getCharacter()!=null){
						if(cs.getCharacter().getId()!=0){
							map.put("id", cs.getCharacter().getId());
						}else {
							map.put("consultingId",cs.getId());
						}
						map.put("cellPhone",cs.getCharacter().getCellPhone());
					}
					String data = JSON.toJSONString(map);
					WarmApplication.webInterface.updateServicePhone(data);
				}
			}
		}
		
	}

	/**
	 * Reads the "bundle" extra. F2F and CONSULTANT return before building the UI and wait for
	 * getConsultingRecordThread, after which getConsultingServiceSuccess builds the screen. Every
	 * other status builds the UI here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = PaymentActivity.this;
		intent = getIntent();
		// The dialog is created before setContentView because the early-return statuses show it
		// while the record loads.
		progressDialog = AppUtils.createDialog(context);

		setContentView(R.layout.payment);
		Bundle bundle = intent.getBundleExtra("bundle");
		if(bundle != null){
			ds = (DreamService) bundle.getSerializable("ds");
			order = (ServiceOrder) bundle.getSerializable("so");
			paymentStatus = bundle.getInt("status",PAY_STATUS_DREAM); 
			switch (paymentStatus) {
			case PAY_STATUS_DREAM:
										
				break;
			case PAY_STATUS_RECHARGE:
				rechargeData = (RechargeAdapter.RechargeData) bundle.getSerializable("nuanxinbi");
				break;
			case PAY_STATUS_F2F:
				// 先拉取咨询记录详情，成功后再初始化界面
				cs = (ConsultingService) bundle.getSerializable("cs");
				// With a null cs nothing is loaded, and the screen keeps only the bare layout.
				if (cs!=null){
					progressDialog.show();
					new getConsultingRecordThread(cs.getId()).start();
				}
				return;
			case PAY_STATUS_TEST:
				testD = (TestD) bundle.getSerializable("testD");
				break;
			case PAY_STATUS_LIVE:
				live = (Live) bundle.getSerializable("live");
				break;
			case PAY_STATUS_CONSULTANT:
				cs = (ConsultingService) bundle.getSerializable("cs");
				// A coupon chosen by the caller; getCouponRunnable may replace it.
				coupon = (Coupon)bundle.getSerializable("coupon");
				if (cs!=null){
					progressDialog.show();
					new getConsultingRecordThread(cs.getId()).start();
				}
				return;
			case PAY_STATUS_COMMON:
				orderDesc = bundle.getString("orderDesc");
				orderType = bundle.getString("orderType");
				sourceId = bundle.getString("sourceId");
				break;
				
			}
		}
		// initView must come first, because initData writes into the views it binds.
		initView();
		initData();

	}
	
	/**
	 * Binds the views and sends clicks on back, the three channel rows, the pay button and the
	 * coupon row to onClick.
	 */
	private void initView(){
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		shareLL = (LinearLayout) findViewById(R.id.share_LL);
		centerTitle = (TextView) findViewById(R.id.center_title);
		couponRL = (RelativeLayout) findViewById(R.id.coupon_rl);
		rlValidDaysLayout = (RelativeLayout) findViewById(R.id.rlValidDaysLayout);
		tvValidDays = (TextView) findViewById(R.id.tvValidDays);
		couponTV = (TextView) findViewById(R.id.coupon);
		payTV = (TextView) findViewById(R.id.pay);
		llTextLayout = (LinearLayout) findViewById(R.id.llTextLayout);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		dateTV = (TextView) findViewById(R.id.date);
		text_img = (TextView) findViewById(R.id.text_img);
		llDescLayout = (LinearLayout) findViewById(R.id.llDescLayout);
		tvCommonOrderType = (TextView) findViewById(R.id.tvCommonOrderType);
		tvCommonOrderDesc = (TextView) findViewById(R.id.tvCommonOrderDesc);
		llImageLayout = (LinearLayout) findViewById(R.id.llImageLayout);
		provider_photo_iv = (CircularImage) findViewById(R.id.provider_photo_iv);
		service_type_tv = (TextView) findViewById(R.id.service_type_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		total_price_tv = (TextView) findViewById(R.id.total_price_tv);
		phone_et = (EditText) findViewById(R.id.phone_et);
		llPhoneNum = (LinearLayout) findViewById(R.id.llPhoneNum);
		expect_time_tv = (TextView) findViewById(R.id.expect_time_tv);
		llConsultingImage = (LinearLayout) findViewById(R.id.llConsultingImage);
		ivConsultingPhoto = (ImageView) findViewById(R.id.ivConsultingPhoto);
		tvConsultingTitle = (TextView) findViewById(R.id.tvConsultingTitle);
		tvConsultingServiceTime = (TextView) findViewById(R.id.tvConsultingServiceTime);
		llConsultingOrder = (LinearLayout) findViewById(R.id.llConsultingOrder);
		rlConsultingPrice = (RelativeLayout) findViewById(R.id.rlConsultingPrice);
		rlConsultingTime = (RelativeLayout) findViewById(R.id.rlConsultingTime);
		rlConsultingVoluntary = (RelativeLayout) findViewById(R.id.rlConsultingVoluntary);
		tvConsultingPrice = (TextView) findViewById(R.id.tvConsultingPrice);
		tvConsultingTimeCount = (TextView) findViewById(R.id.tvConsultingTimeCount);
		tvConsultingVoluntary = (TextView) findViewById(R.id.tvConsultingVoluntary);
		payTypeLL = (LinearLayout) findViewById(R.id.pay_type_ll);
		zhifubaoRL = (RelativeLayout) findViewById(R.id.zhifubao_RL);
		weixinRL = (RelativeLayout) findViewById(R.id.weixin_RL);
		jdRL = (RelativeLayout) findViewById(R.id.jd_RL);
		zhifubaoSelect = (ImageView) findViewById(R.id.zhifubao_select);
		weixinSelect = (ImageView) findViewById(R.id.weixin_select);
		jdSelect = (ImageView) findViewById(R.id.jd_select);
		payButton = (Button) findViewById(R.id.pay_button);
		tvReleaseSuccess = (TextView) findViewById(R.id.tvReleaseSuccess);
		
		shareLL.setVisibility(View.GONE);
		centerTitle.setText(getResources().getString(R.string.payment));
		
		backLL.setOnClickListener(this);
		zhifubaoRL.setOnClickListener(this);
		weixinRL.setOnClickListener(this);
		jdRL.setOnClickListener(this);
		payButton.setOnClickListener(this);
		couponRL.setOnClickListener(this);
		
	}
	
	/**
	 * Shows the block for the current status and hides the others. It then either fixes the price
	 * for a voluntary im or mix consultation, or starts the coupon lookup that ends in
	 * calculatePrice. Finally it creates the two channel helpers, whose success callbacks call
	 * paySuccess with payWay 2 and 1.
	 */
	private void initData(){
		
		switch (paymentStatus) {
		case PAY_STATUS_DREAM:
			zhugeDreamSubmit(ds);
			tvReleaseSuccess.setVisibility(View.GONE);
			llTextLayout.setVisibility(View.VISIBLE);
			llImageLayout.setVisibility(View.GONE);
			llConsultingImage.setVisibility(View.GONE);
			llDescLayout.setVisibility(View.GONE);
			llPhoneNum.setVisibility(View.GONE);
			llConsultingOrder.setVisibility(View.GONE);
			text_img.setText("梦");
			if(ds!=null){
				title.setText(ds.getTitle());
				if(!"voice".equals(ds.getType())){
					content.setText(ds.getContent());
				}
				// Times are cut to their first 16 characters, so "yyyy-MM-dd HH:mm:ss" keeps
				// "yyyy-MM-dd HH:mm".
				if(StringUtils.isNotNull(ds.getCreateTime())){
					String time = ds.getCreateTime();
					if(time.length()>=16){
						time = time.substring(0, 16);
					}
					dateTV.setText(time);
				}
			}
			break;
			
		case PAY_STATUS_RECHARGE:
			text_img.setText("币");
			title.setText("暖心理 暖心币充值");
			tvReleaseSuccess.setVisibility(View.GONE);
			llTextLayout.setVisibility(View.VISIBLE);
			llImageLayout.setVisibility(View.GONE);
			llConsultingImage.setVisibility(View.GONE);
			llDescLayout.setVisibility(View.GONE);
			llPhoneNum.setVisibility(View.GONE);
			llConsultingOrder.setVisibility(View.GONE);
			if(rechargeData != null){
				content.setText("购买"+rechargeData.nuanCount+"枚暖心币(赠送:"+rechargeData.presentCount+"枚暖心币)");
			}
			String time = order.getCreateTime();
			if(time.length()>=16){
				time = time.substring(0, 16);
			}
			dateTV.setText(time);
			break;

		case PAY_STATUS_F2F:
		{
			tvReleaseSuccess.setVisibility(View.GONE);
			llTextLayout.setVisibility(View.VISIBLE);
			llImageLayout.setVisibility(View.GONE);
			llConsultingImage.setVisibility(View.GONE);
			llDescLayout.setVisibility(View.GONE);
			llPhoneNum.setVisibility(View.GONE);
			llConsultingOrder.setVisibility(View.GONE);
			text_img.setText("面");
			title.setText("暖心理 面询预付款");
			if(rechargeData != null){
				content.setText("面询支付");
			}
			String createTime = order.getCreateTime();
			if(createTime.length()>=16){
				createTime = createTime.substring(0, 16);
			}
			dateTV.setText(createTime);
			break;
		}
			
		case PAY_STATUS_TEST:
			tvReleaseSuccess.setVisibility(View.GONE);
			llTextLayout.setVisibility(View.GONE);
			llImageLayout.setVisibility(View.VISIBLE);
			llConsultingImage.setVisibility(View.GONE);
			llDescLayout.setVisibility(View.GONE);
			llPhoneNum.setVisibility(View.VISIBLE);
			llConsultingOrder.setVisibility(View.GONE);
			
			service_type_tv.setText(FileUtils.getMessage(Constant.nickName)+"的测试");
			time_tv.setText(testD.getTitle()+" 测试");
			total_price_tv.setText(testD.getPrice().toString()+" \u00a5");
			ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + testD.getImg(), provider_photo_iv);
			rlValidDaysLayout.setVisibility(View.VISIBLE);
			// A missing validity period is set to 10 days on the object and reported in a toast
			// that includes the test id.
			if(testD.getValidDays()==null){
				testD.setValidDays(10);
				AppUtils.showToastOnUiThread(this, "testD有效期未设置!id:"+testD.getId());
			}
			// The sale-price validity is used only when the sale flag is 1 and a sale-price record
			// exists.
			if(testD.getIsSalePrice()==1 && testD.getTestDPrice()!=null){
				tvValidDays.setText(testD.getTestDPrice().getValidDays()+"天");
			}else{
				tvValidDays.setText(testD.getValidDays()+"天");
			}
			new Thread(getMyPhone).start();
			break;
			
		case PAY_STATUS_LIVE:
			tvReleaseSuccess.setVisibility(View.GONE);
			llTextLayout.setVisibility(View.GONE);
			llImageLayout.setVisibility(View.VISIBLE);
			llConsultingImage.setVisibility(View.GONE);
			llDescLayout.setVisibility(View.GONE);
			llPhoneNum.setVisibility(View.VISIBLE);
			llConsultingOrder.setVisibility(View.GONE);
			
			service_type_tv.setText(live.getName()+"的直播");
			time_tv.setText(live.getTitle()+" 直播");
			total_price_tv.setText(live.getSalePrice() +" \u00a5");
			provider_photo_iv.setImageResource(R.drawable.zhibo_zhifutubiao);
			new Thread(getMyPhone).start();
			break;
			
		case PAY_STATUS_CONSULTANT:
			tvReleaseSuccess.setVisibility(View.GONE);
			llTextLayout.setVisibility(View.GONE);
			llImageLayout.setVisibility(View.GONE);
			llConsultingImage.setVisibility(View.VISIBLE);
			llDescLayout.setVisibility(View.GONE);
			llPhoneNum.setVisibility(View.VISIBLE);
			llConsultingOrder.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + cs.getProvider().getPhoto(), ivConsultingPhoto);
			tvConsultingTitle.setText("与"+cs.getProvider().getAlias()+"老师的咨询");
			// Both times must be at least 16 characters long. The start keeps its date and
			// minutes, and the end keeps only "HH:mm". A start ending in "10:00" and an end ending
			// in "10:50" read "...10:00--10:50".
			String serviceTime = cs.getExpectedStartTime().substring(0,16)+"--"+cs.getExpectedEndTime().substring(11,16);
			tvConsultingServiceTime.setText(serviceTime);
			
			// 计算设置价格和时长
			long time2 = getMinuteTime(cs);
			tvConsultingPrice.setText(order.getTotalAmount()+"元");
			tvConsultingTimeCount.setText(time2+"分钟");
			String s;
			// With the trial flag at 1 the service price is shown; otherwise the no-trial text is
			// shown.
			if(isVoluntary==1){
				s = cs.getPrice()+"元";
			}else{
				s = "无体验";
			}
			tvConsultingVoluntary.setText(s);
			// For f2f the number already on the character is filled in and no fetch starts; other
			// types fetch the user's phone.
			if("f2f".equals(cs.getType())){
				phoneStr = cs.getCharacter().getCellPhone();
				phone_et.setText(""+phoneStr);
			}else{
				new Thread(getMyPhone).start();
			}
			break;
		
		case PAY_STATUS_COMMON:
			tvReleaseSuccess.setVisibility(View.GONE);
			llTextLayout.setVisibility(View.GONE);
			llImageLayout.setVisibility(View.GONE);
			llConsultingImage.setVisibility(View.GONE);
			llDescLayout.setVisibility(View.VISIBLE);
			llPhoneNum.setVisibility(View.VISIBLE);
			llConsultingOrder.setVisibility(View.GONE);
			tvCommonOrderType.setText(orderType);
			tvCommonOrderDesc.setText(orderDesc);
			new Thread(getMyPhone).start();
			break;
		}
		// Voluntary im or mix services skip coupons: the order total becomes payAmount, the coupon
		// row is disabled and the list is emptied. Every other case, including all statuses where
		// serviceType stays null, shows the dialog and starts the coupon lookup.
		if (isVoluntary == 1 && ("im".equals(serviceType) || "mix".equals(serviceType))) {
			couponRL.setEnabled(false);
			payAmount = totalAmount;
			payTV.setText(getResources().getString(R.string.amount_code)+payAmount+getResources().getString(R.string.yuan));
			couponTV.setText(getResources().getString(R.string.wu));
			couponPost = null;
			list.clear();
			//当要支付的钱是0元的时候，不显示支付方式选择框。可以直接点击确定支付
			try {
				BigDecimal bd;
				bd = new BigDecimal(payAmount);
				if(bd.compareTo(BigDecimal.ZERO)  == 0){  //表示要支付的钱是0
					payButton.setText(getResources().getString(R.string.ok));
					payTypeLL.setVisibility(View.GONE);
				}else {
					payButton.setText(getResources().getString(R.string.to_pay));
				}
				} catch (Exception e) {
					e.printStackTrace();
				}

		} else{
			couponRL.setEnabled(true);
			progressDialog.show();
			new Thread(getCouponRunnable).start();
		}
		// The failure callbacks are empty; the success ones lead into paySuccess with payWay 2 and
		// 1.
		zhifubaoPay = new ZhifubaoPay(PaymentActivity.this,paymentStatus,order,new ZhifubaoPay.OnPaySuccessListener() {
			
			@Override
			public void onPaySuccess(String channel) {
				paySuccess(channel,2);
			}

			@Override
			public void onPayFail() {
				
			}
		});
		wxPay = new WXPay(this,paymentStatus, orderDesc, new WXPay.OnPaySuccessListener() {
			
			@Override
			public void onPaySuccess(String channel) {
				paySuccess(channel,1);
			}
			
			@Override
			public void onPayFail() {
			}
		});
	}

	/**
	 * Returns whole minutes from the expected start to the expected end. The pattern has no
	 * seconds, and DateFormat.parse(String) ignores text after the match, so values with ":ss"
	 * still parse. For example, 10:00 to 10:50 on the same day gives 3,000,000 ms, and /1000/60
	 * gives 50. A parse failure gives 0.
	 */
	private long getMinuteTime(ConsultingService cs1){
		long time2 ;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date;
		Date date1;
		try {
			date = simpleDateFormat.parse(cs1.getExpectedEndTime());
			date1 = simpleDateFormat.parse(cs1.getExpectedStartTime());
			time2 = (date.getTime()-date1.getTime())/1000/60;
		} catch (ParseException e) {
			e.printStackTrace();
			time2=0;
		}
		return time2;
	}

	/**
	 * 设置TextView的值
	 * @param t1 类型
	 * @param t2 预约时间
	 * @param t3 价格
	 * @param t4 服务提供者姓名
	 */
	public void setTextViewText(TextView t1, TextView t2, TextView t3
			, TextView t4, ConsultingService cs){
		// A null service changes nothing. The photo always goes to provider_photo_iv, never to a
		// parameter.
		if(cs!=null){
			t3.setText(context.getResources().getString(R.string.amount_code)+cs.getPrice()+context.getResources().getString(R.string.yuan));
			if(cs.getProvider()!=null){
				ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + cs.getProvider().getPhoto(), provider_photo_iv);
				t4.setText("与"+cs.getProvider().getAlias()+"老师的咨询");
			}
			// f2f and voice get their own labels; any other type, including null, gets the picture
			// label.
			if("f2f".equals(cs.getType())){
				t1.setText(context.getResources().getString(R.string.consulting_type_live));
			}else if ("voice".equals(cs.getType())){
				t1.setText(context.getResources().getString(R.string.consulting_type_voice));
			}else {
				t1.setText(context.getResources().getString(R.string.consulting_type_picture));
			}
			// t2 is made visible before the check, so it stays visible with its old text when a
			// time is missing or the type is f2f.
			t2.setVisibility(View.VISIBLE);
			if(StringUtils.isNotNull(cs.getExpectedStartTime()) && StringUtils.isNotNull(cs.getExpectedEndTime())
					&& !"f2f".equals(cs.getType())){
				t2.setVisibility(View.VISIBLE);
				// The date and hour patterns are applied to the same start and joined with no
				// space, giving the form "MM月dd日HH:mm--HH:mm".
				t2.setText(context.getResources().getString(R.string.consultant_book_time1)+": "
						+DateUtils.parseString(new Date(DateUtils.parseDate(cs.getExpectedStartTime(), "yyyy-MM-dd HH:mm:ss").getTime()), "MM月dd日")
						+DateUtils.parseString(new Date(DateUtils.parseDate(cs.getExpectedStartTime(), "yyyy-MM-dd HH:mm:ss").getTime()), "HH:mm")
						+"--"+DateUtils.parseString(new Date(DateUtils.parseDate(cs.getExpectedEndTime(), "yyyy-MM-dd HH:mm:ss").getTime()), "HH:mm"));
			}
		}
	}
	
	/**
	 * Turns the chosen coupon into payAmount and the coupon id list. With a coupon, payAmount is
	 * the total minus the coupon, floored at zero: total "30.00" with coupon "10" gives "20.00",
	 * and coupon "50" gives -20, so "0". Without a coupon, the coupon row stays tappable only when
	 * the total is zero. In every branch a zero result hides the channel picker.
	 */
	private void calculatePrice(Coupon coupon0){
		couponRL.setEnabled(true);
		if(coupon0 != null){
			
			payTypeLL.setVisibility(View.VISIBLE);
			couponAmount = coupon0.getAmount();
			BigDecimal bd = new BigDecimal(couponAmount);
			BigDecimal bdAmount = new BigDecimal(order.getTotalAmount());
			BigDecimal bc = bdAmount.subtract(bd);
			
			if(bc.signum() == -1){
				payAmount = "0";
			}else{
				payAmount = bc.toString();
			}
			payTV.setText(getResources().getString(R.string.amount_code)+payAmount+getResources().getString(R.string.yuan));
			couponTV.setText(getResources().getString(R.string.amount_code)+couponAmount+getResources().getString(R.string.yuan));
			
			// Only the id is copied, and list is reset to this single entry, so repeated choices
			// never pile up.
			couponPost = new Coupon();
			couponPost.setId(coupon0.getId());
			list.clear();
			list.add(couponPost);
		}else{
			String price = order.getTotalAmount();
			BigDecimal bd = new BigDecimal(price);
			int result;
			result = bd.compareTo(BigDecimal.ZERO)  ;  // 结果为0，两者相等
			if(result == 0){
				payTypeLL.setVisibility(View.VISIBLE);
				payAmount = order.getTotalAmount();
				payTV.setText(getResources().getString(R.string.amount_code)+payAmount+getResources().getString(R.string.yuan));
				couponTV.setText(getResources().getString(R.string.dont_coupon_can_used));
				couponPost = null;
				list.clear();
			}else{
				couponRL.setEnabled(false);
				payTypeLL.setVisibility(View.VISIBLE);
				payAmount = order.getTotalAmount();
				payTV.setText(getResources().getString(R.string.amount_code)+payAmount+getResources().getString(R.string.yuan));
				couponTV.setText(getResources().getString(R.string.no_coupon_can_used));
				couponPost = null;
				list.clear();
			}
		}
		
		//当要支付的钱是0元的时候，不显示支付方式选择框。可以直接点击确定支付
		try {
			// Parse errors are swallowed, and the button label stays as it was.
			BigDecimal bd;
			bd = new BigDecimal(payAmount);
			if(bd.compareTo(BigDecimal.ZERO)  == 0){  //表示要支付的钱是0
				payButton.setText(getResources().getString(R.string.ok));
				payTypeLL.setVisibility(View.GONE);
			}else {
				payButton.setText(getResources().getString(R.string.to_pay));
			}
			} catch (Exception e) {
		}
	
	}
	

	/**
	 * Handles two returns. The SDK result from jdPay is checked first and ends the method whenever
	 * present; the coupon picker comes back with request code 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 京东
		if(data!=null){
			String jdResult = data.getStringExtra("jdpay_Result");
			if(jdResult!=null && !jdResult.equals("") ){
				WLOG.d("result:"+jdResult);
				JDResult jdResultObject = JSON.parseObject(jdResult,JDResult.class);
				// Only JDP_PAY_SUCCESS and JDP_PAY_FAIL are acted on, and any other status is
				// ignored. Success goes through paySuccess with payWay 3. Failure is shown through
				// code 13 with the error code appended.
				if(jdResultObject.getPayStatus().equals("JDP_PAY_SUCCESS")){
					paySuccess(Constant.jdChannel,3);
				}else if(jdResultObject.getPayStatus().equals("JDP_PAY_FAIL")){
					Message msg2 = new Message();
					msg2.obj = "支付失败请您稍候再试,或联系供应商!" + jdResultObject.getErrorCode();
					msg2.what = 13;
					mHandler.sendMessage(msg2);
				}
				return;
			}
		}
		if(requestCode == 1 && data != null){
			Bundle bundle = data.getBundleExtra("bundle");
			if(bundle != null){
				// A bundle without "c" sets coupon to null, which calculatePrice treats as no
				// coupon.
				coupon = (Coupon) bundle.getSerializable("c");
			}
			calculatePrice(coupon);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
			
		case R.id.coupon_rl:
			// The picker gets the current coupon id, plus the same service type and source id per
			// status that getCouponRunnable sends. Its answer returns with request code 1.
			if(order != null){
				Intent intent = new Intent(context,MyCouponActivity.class);
				if(coupon != null){
					intent.putExtra("id", coupon.getId());
				}
				switch (paymentStatus) {
				case 1:
					intent.putExtra("serviceType", "dream");
					intent.putExtra("sourceId", ds.getId()+"");
					break;
		
				case 2:
					intent.putExtra("serviceType", "live");
					break;
		
				case 3:
					intent.putExtra("serviceType", "f2f");
					break;

				case PAY_STATUS_TEST:
					intent.putExtra("serviceType", "test");
					intent.putExtra("sourceId", testD.getId()+"");
					break;
				case PAY_STATUS_LIVE:   //直播
					intent.putExtra("serviceType", "live");
					break;
				case PAY_STATUS_CONSULTANT:
					intent.putExtra("serviceType", "consulting");
					break;
				case PAY_STATUS_COMMON:
					intent.putExtra("serviceType",order.getServiceType());
					intent.putExtra("sourceId",sourceId);
					break;
				default:
					intent.putExtra("serviceType", order.getServiceType());
					intent.putExtra("sourceId", sourceId);
					break;
				}
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.jd_RL:
			payType = Constant.jdPay;
			zhifubaoSelect.setImageResource(R.drawable.pay_nomal);
			weixinSelect.setImageResource(R.drawable.pay_nomal);
			jdSelect.setImageResource(R.drawable.pay_selected);
			break;
		case R.id.pay_button:
			// Only the consultant status requires a phone. Empty or malformed input stops here; a
			// valid number is saved to the character before prepay starts.
			if(paymentStatus == PAY_STATUS_CONSULTANT){
				phoneStr = phone_et.getText().toString().trim();
				if(!StringUtils.isNotNull(phoneStr)){
					StringUtils.makeText(context, context.getResources().getString(R.string.phone_null));
					return;
				}
				if(!StringUtils.matchPhone(phoneStr)){
					StringUtils.makeText(context, context.getResources().getString(R.string.phone_form_error));
					return;
				}
				savePhoneNumber();
			}
			// This notice does not return, so prepay still starts with weixinPay selected.
			if(Constant.weixinPay.equals(payType) && !SystemUtils.weixinIsAvilible(context)){
				StringUtils.makeText(context, getResources().getString(R.string.no_weixin));
			}
			// 当order !=null 时，表示订单没有支付成功
			if(order != null){
				// The dialog stays up until PAY_PREPARE_SUCCESS or a failure message dismisses it.
				progressDialog.show();
				zhugePay();
				new Thread(prePayRunnable).start();
				// Prepay and the phone save run on separate threads, with no ordering between
				// them.
				if(phoneStr!=null&&!phoneStr.equals("")){
                    new Thread(setMyPhone).start();
                }
			}else{
				StringUtils.makeText(context, getResources().getString(R.string.order_have_payed));
			}
			break;
			
		case R.id.weixin_RL:
			payType = Constant.weixinPay;
			zhifubaoSelect.setImageResource(R.drawable.pay_nomal);
			weixinSelect.setImageResource(R.drawable.pay_selected);
			jdSelect.setImageResource(R.drawable.pay_nomal);
			break;
			
		case R.id.zhifubao_RL:
			payType = Constant.zhifubaoPay;
			zhifubaoSelect.setImageResource(R.drawable.pay_selected);
			weixinSelect.setImageResource(R.drawable.pay_nomal);
			jdSelect.setImageResource(R.drawable.pay_nomal);
			break;
			
		default:
			break;
		}
		
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause to mark the analytics session for this screen.
		MobclickAgent.onResume(context);
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// wxPay stays null when initData never ran, as with a record that has no service.
		if(wxPay!=null){
			wxPay.onDestroy();
		}
	}

	/**
	 * Counts one dream submission, tagged by whether the dream is voice or text. A null ds throws
	 * inside the try and is only logged.
	 */
	private void zhugeDreamSubmit(DreamService ds) {
		try {
			JSONObject param = new JSONObject();
			if("voice".equals(ds.getType())){
				param.put("梦类型", "语音");
			} else {
				param.put("梦类型", "文字");
			}
			AppUtils.zhugeCount("dreamSubmit",param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the click-to-pay event for the current status; the consultant status sends none.
	 */
	private void zhugePay() {
		switch (paymentStatus) {
			case PAY_STATUS_RECHARGE:
				AppUtils.zhugeCount("warmBiClickPay",new JSONObject());
				break;
			case PAY_STATUS_DREAM:
				AppUtils.zhugeCount("dreamGoPayClick",new JSONObject());
				break;
			case PAY_STATUS_F2F:
				AppUtils.zhugeCount("f2fClickPay",new JSONObject());
				break;
			case PAY_STATUS_TEST:
				zhugeTestClickToPay(testD);
				break;
			case PAY_STATUS_LIVE:
				zhugeLiveClickToPay(live);
				break;
			case PAY_STATUS_COMMON:
				zhugeCommonOrderClickToPay(order);
				break;
			default:
				break;
		}
	}

	private void zhugeTestClickToPay(TestD testD) {
		try {
			JSONObject data = new JSONObject();
			data.put("测评名称",testD.getTitle());
			data.put("类型",testD.getType());
			data.put("价格",testD.getPrice().toString());
			AppUtils.zhugeCount("testGoPayClick",data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void zhugeLiveClickToPay(Live live) {
		try {
			JSONObject data = new JSONObject();
			data.put("直播名称",live.getTitle());
			data.put("价格",live.getSalePrice());
			AppUtils.zhugeCount("liveGoPayClick",data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void zhugeCommonOrderClickToPay(ServiceOrder order) {
		try {
			JSONObject data = new JSONObject();
			data.put("支付类型",order.getServiceType());
			data.put("价格",order.getTotalAmount());
			AppUtils.zhugeCount("commonGoPayClick",data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the paid event for the current status, with payAmount as the amount spent. Test orders
	 * add name, type and price, and common orders add their service type.
	 */
	private void zhugePaySuccess(int payWay) {
		switch (paymentStatus) {
			case PAY_STATUS_RECHARGE:
				try {
					JSONObject json = new JSONObject();
					json.put("消费金额",payAmount);
					AppUtils.zhugeCount("warmBiPayEnd",json);
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			case PAY_STATUS_DREAM:
				try {
					JSONObject json = new JSONObject();
					json.put("消费金额",payAmount);
					AppUtils.zhugeCount("dreamEndPayClick",json);
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			case PAY_STATUS_F2F:
				try {
					JSONObject json = new JSONObject();
					json.put("消费金额",payAmount);
					AppUtils.zhugeCount("f2fPayEndClick",json);
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			case PAY_STATUS_TEST:
				try {
					JSONObject json = new JSONObject();
					json.put("消费金额",payAmount);
					json.put("测评名称",testD.getTitle());
					json.put("类型",testD.getType());
					json.put("价格",testD.getPrice().toString());
					AppUtils.zhugeCount("testPayEndClick",json);
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			case PAY_STATUS_LIVE:
				try {
					JSONObject json = new JSONObject();
					json.put("消费金额",payAmount);
					AppUtils.zhugeCount("livePayEndClick",json);
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			case PAY_STATUS_CONSULTANT:
				try {
					JSONObject json = new JSONObject();
					json.put("消费金额",payAmount);
					AppUtils.zhugeCount("consultantPayEndClick",json);
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			case PAY_STATUS_COMMON:
				try {
					JSONObject json = new JSONObject();
					json.put("消费金额",payAmount);
					json.put("支付类型",order.getServiceType());
					AppUtils.zhugeCount("commonPayEndClick",json);
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

	//支付成功统计
	private void UMCount(){
		// Always tracks paiedSuccess with a label per status; the dream status also sends a
		// dreamCreate event with its type.
		Map<String, String> map = new HashMap<>();
		Map<String, Object> kvs = new HashMap<>();
		String str = "";
		switch (paymentStatus) {
			case PAY_STATUS_RECHARGE:
				str = "暖心理充值";
				break;
			case PAY_STATUS_DREAM:
				str = "解梦";
				if(ds!=null){
					map.put("type", ds.getType());
				}
				map.put("state", "支付");
				map.put("maxItemSeq", "10");
				MobclickAgent.onEvent(context, "dreamCreate", map);
				break;
			case PAY_STATUS_F2F:
				str = "面询预付款/定金";
				break;
			case PAY_STATUS_TEST:
				str = "面询支付";
				break;
			case PAY_STATUS_LIVE:
				str = "直播支付";
				break;
			case PAY_STATUS_CONSULTANT:
				str = "咨询支付";
				break;
			case PAY_STATUS_COMMON:
				str = "通用支付";
				break;
		}
		kvs.put("type", str);
		UMADplus.track(context,"paiedSuccess",kvs);

	}

	/**
	 * 支付方式：
	 * 0元0，微信1，支付宝2，京东3
	 */
	private void paySuccess(final String channel,final int payWay){
		// Analytics fire as soon as a channel reports success, before the server has confirmed it.
		UMCount();
		zhugePaySuccess(payWay);
		// A new dialog with a confirming text replaces the field, and later dismissals in mHandler
		// act on this one.
		progressDialog = AppUtils.createDialog(this,"确认支付结果!");
		if(progressDialog !=null && !progressDialog.isShowing() && ! isFinishing()){
			progressDialog.show();
		}
		BigDecimal bd = null;
		// payAmount is the value computed before the channel started, so free orders are
		// recognised the same way as in PAY_PREPARE_SUCCESS.
		bd = new BigDecimal(payAmount) ;
		//当要支付的钱是0元的时候，不调用支付接口，直接生成支付记录
		if(bd.compareTo(BigDecimal.ZERO)  == 0){  //表示要支付的钱是0
			// 生成支付记录
			pay = new Payment();
			// The record copies the total, the coupon amount, the paid amount and the coupon list.
			// couponAmount is null when no coupon was applied.
			pay.setOrderId(order.getId());
			pay.setChannel(channel);
			pay.setTotalAmount(order.getTotalAmount());
			pay.setCouponAmount(couponAmount);
			pay.setPaidAmount(payAmount);
			pay.setCouponCount(list.size());
			pay.setPayer(FileUtils.getMessage(WarmApplication.spf1,Constant.mUsername));
			pay.setPayee(Constant.payee);
			pay.setCoupons(list);
			// 请求生成记录
			new Thread(orderRecordRunnable).start();
		}else{
			paymentCheck();
		}
	}

	// 每秒查询一次支付结果，最多查询5次
	private void paymentCheck(){
		// A one-element array gives the anonymous task a counter it can change. Runs start 500 ms
		// after scheduling and repeat every 1000 ms, so the five tries fall at about 0.5, 1.5,
		// 2.5, 3.5 and 4.5 s. The Timer is cancelled after "true" or after the fifth miss.
		final int[] index = {0};
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				WLOG.rd("支付结果验证code:"+order.getCode());
				// A null reply counts as a miss, like any reply other than "true".
				String result = WarmApplication.webInterface.checkPayment(order.getCode());
				WLOG.rd("支付结果验证result:"+result);
				if(result!=null && result.equals("true")){
					timer.cancel();
					mHandler.sendEmptyMessage(PAYMENT_SUCCESS);
				}else {
					index[0]++;
					if(index[0]==5){
						timer.cancel();
						mHandler.sendEmptyMessage(PAYMENT_SUCCESS_NO_NOTIFY);
					}
				}
			}
		},500,1000);
	}

	/**
	 * Converts payAmount to fen and drops any fraction: "12.34" gives 1234, and "0.015" gives 1.
	 * If a number is saved in spf1 under the current order code and it differs, a new code is
	 * requested first. BigDecimal.equals also compares scale, so 1234 and 1234.0 count as
	 * different.
	 */
	private void weixinPay(){
		BigDecimal bf = new BigDecimal(payAmount);
		BigDecimal bd = new BigDecimal("100");
		BigDecimal bc ;
		bc = bf.multiply(bd);
		jdPayAmount = bc.intValue()+"";  // 元转分
		String mCode = FileUtils.getMessage(WarmApplication.spf1,order.getCode());
		if(StringUtils.isNotNull(mCode)){
			BigDecimal bd2 = new BigDecimal(mCode);
			if(! new BigDecimal(jdPayAmount).equals(bd2)){
				new Thread(changeCodeRunnable).start();
			}else{
				wxPay.WXRequest(order.getCode(), jdPayAmount);
			}
		}else{
			wxPay.WXRequest(order.getCode(), jdPayAmount);
		}
	}

	/**
	 * Creates the payment order on the server. Code 200 passes the result to PAY_JD_ORDER_SUCCESS;
	 * any other code passes the server message to PAY_PREPARE_FAIL. A null reply sends that
	 * failure code with no text.
	 */
	private class GetJdUnifiedorderThread extends Thread{

		private JDBasePayOrderInfo response;

		GetJdUnifiedorderThread(JDBasePayOrderInfo response){
			this.response = response;
		}

		@Override
		public void run() {

			HttpResult httpResult = WarmApplication.webInterface.getJdUnifiedorder(response);

			if(httpResult!=null){

				if(httpResult.getCode() == 200){
					Message msg = new Message();
					msg.obj = httpResult.getResult();
					msg.what = PAY_JD_ORDER_SUCCESS;
					mHandler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.obj = httpResult.getStr();
					msg.what = PAY_PREPARE_FAIL;
					mHandler.sendMessage(msg);
				}
			}else {
				Message msg = new Message();
				msg.what = PAY_PREPARE_FAIL;
				mHandler.sendMessage(msg);
			}

		}
	}

	/**
	 * Shows the dialog again, names the trade by status, and converts payAmount to fen the same
	 * way as weixinPay. It then asks the server for an order that uses the order code as trade
	 * number. An unmatched status sends an empty name and type.
	 */
	private void jdPay(){
		if(progressDialog != null){
			progressDialog.show();
		}
		WLOG.d("jdPay");
		String tradeName = "";
		String orderType="";


		switch (paymentStatus) {
			case 1:
				tradeName = "解梦";
				orderType = "0";
				break;
			case 2:
				tradeName = "暖心理充值";
				orderType = "0";
				break;
			case 3:
				tradeName = "面询预约";
				orderType = "0";
				break;
			case 4:
				tradeName = "测评";
				orderType = "0";
				break;
			case 5:
				tradeName = "直播";
				orderType = "0";
				break;
			case 6:
				tradeName = "咨询";
				orderType = "0";
				break;
			case 7:
				tradeName = "通用";
				orderType = "0";
				break;
		}

		BigDecimal bf = new BigDecimal(payAmount);
		BigDecimal bd = new BigDecimal("100");
		BigDecimal bc = bf.multiply(bd);
		jdPayAmount = bc.intValue()+"";  // 元转分

		JDBasePayOrderInfo jdBasePayOrderInfo = new JDBasePayOrderInfo();
		jdBasePayOrderInfo.setNotifyUrl(WebImplement.HTTPS_BASE_URL);
		jdBasePayOrderInfo.setTradeNum(order.getCode());
		jdBasePayOrderInfo.setTradeName(tradeName);
		jdBasePayOrderInfo.setAmount(jdPayAmount);
		jdBasePayOrderInfo.setOrderType(orderType);

		new GetJdUnifiedorderThread(jdBasePayOrderInfo).start();

	}
	@Deprecated
	private void goToCallDetailActivity(ConsultingService cs){
	}
	@Deprecated
	private void goToChatActivity(ConsultingRecord cr){
	}
	/**
	 * Copies order and service details into fields, then builds the UI. It must run before
	 * initData, because the voluntary check there reads isVoluntary and serviceType, which are set
	 * here.
	 */
	private void getConsultingServiceSuccess(){
		if(order!=null){
			orderId = order.getId();
			code = order.getCode();
			totalAmount = order.getTotalAmount();
		}

		if(cs!=null){
			serviceType = cs.getType();
			cc = cs.getCharacter();
			isVoluntary = cs.getIsVoluntary();
		}
		initView();
		initData();
	}

	/**
	 * Any stored isConsultant value other than "true", including none, is sent as "false".
	 */
	private void goToF2FDetailActivity(ConsultingService cs){
		Intent intent = new Intent(context,WebviewActivity.class);
		String isConsultant = FileUtils.getMessage(WarmApplication.spf1, Constant.isConsultant);
		String consultant;
		if("true".equals(isConsultant)){
			consultant = "true";
		}else{
			consultant = "false";
		}
		intent.putExtra("url", Constant.f2fDetail+cs.getId()+"&isConsultant="+consultant);
		intent.putExtra("title", "面对面咨询");
		startActivity(intent);
	}
	/**
	 * Reuses the character that came with the record, so saveConsultingServiceThread can send its
	 * id. cs must already be loaded.
	 */
	private void savePhoneNumber() {
		if(cc==null){
			cc = new ConsultingCharacter();
		}
		cc.setCellPhone(phoneStr);
		cs.setCharacter(cc);
		new saveConsultingServiceThread(cs).start();
	}
	
	/**
	 * Joins the ids with commas and drops the last comma: ids 3 and 7 build "3,7," and then "3,7".
	 * An empty list gives "", which prePayRunnable reads as no coupon.
	 */
	private String getCouponIdStrings(List<Coupon> list0){
		String str = "";
		for(Coupon coup : list0){
			str = str + coup.getId() + ",";
		}
		if(StringUtils.isNotNull(str)){
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}
}
