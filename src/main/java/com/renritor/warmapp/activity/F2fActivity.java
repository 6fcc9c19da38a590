/*
 * Collects a client's name, birth year, phone and sex to book a face-to-face consultation with the
 * consultant passed in the launching Intent, then creates an order and hands it to
 * PaymentActivity. On start, a worker thread fetches a fresh ConsultingService into
 * consultService, and the main-thread handler uses it to prefill the form. Submitting validates
 * the form, copies the entries into that same consultService and starts a second thread that
 * requests the order. The handler then either calls goPay or shows the returned message. Both
 * threads report only through handler messages coded 1, 2, 3 and the literal 200 for no network.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.AlertMessageDialog;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.dialog.DicDialog;
import com.renritor.warmapp.entity.ChoiceItem;
import com.renritor.warmapp.entity.ConsultantUser;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.renritor.warmapp.wight.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelleria.lib.util.entity.consultant.ConsultingCharacter;
import com.pelleria.lib.util.entity.consultant.ConsultingService;
import com.pelleria.lib.util.entity.payment.ServiceOrder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * @描述：面对面订单信息
 */
public class F2fActivity extends Activity {

	private CircularImage imgF2fInfoHeadPhoto;

	private TextView tvF2fInfoConsultName, tvF2fInfoConsultDesc;

	private EditText etF2fInfoName, etF2fInfoPhone;// 姓名/联系电话

	private TextView etF2fInfoAge;// 年龄

	private LinearLayout ageLL;// 年龄布局
	
	private RelativeLayout rlF2fInfoMan, rlF2fInfoWoman;// 性别布局

	private ImageView imgF2fInfoMan, imgF2fInfoWoman;

	private TextView tvF2fInfoTips;

	private ImageView imgCheckAgree;// 是否同意

	private TextView tvAgree;

	private Button btnSubmit;

	/**
	 * Starts true, and onCreate also calls agree(), so the submit button begins enabled;
	 * agreeClick switches between agree and differ based on this flag.
	 */
	private boolean isAgree = true;

	/**
	 * Read only at submit time to choose sex "M" or "F"; onCreate calls manClick, so it is already
	 * true before any prefill.
	 */
	private boolean isMan = false;

	private ConsultantUser cu;// 心理咨询师

	/**
	 * Assigned by getF2fInfoRunnable on a worker thread, then read and filled on the main thread;
	 * it stays null until that fetch returns a value, which submitConsultingService checks.
	 */
	private ConsultingService consultService;// 创建心理咨询服务

	/**
	 * Set from the "so" entry of the order response; goPay copies its service id and id into
	 * consultService when it is present.
	 */
	private ServiceOrder so;

	/**
	 * Handler message codes; the no-network case uses the literal 200 instead of a named constant.
	 */
	private static final int GET_CONSULT_SERVICE_SUCCESS = 1;// 获取心理咨询服务成功

	private static final int CREATE_ORDER_SUCCESS = 2;// 创建心理咨询订单

	private static final int NO_DATE_RESULT = 3;// 没有结果

	/**
	 * Shown just before the order thread starts and dismissed when an order result reaches the
	 * handler.
	 */
	private CustomProgressDialog p;// 创建对话框

	private LinearLayout back_ll;// 返回

	private TextView centerTitle;// 标题

	private LinearLayout share_LL;// 分享

	private LinearLayout llAgreeLayout;// 同意按钮

	/**
	 * Taken from the "price" extra; an empty value blocks submission with a toast.
	 */
	private String price;// 价格

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f2f);
		// Either extra may be absent: initView and goPay skip consultant data when cu is null, and
		// a missing price stops submission.
		cu = (ConsultantUser) getIntent().getSerializableExtra("user");
		price = getIntent().getStringExtra("price");
		// initView must run first, because manClick and agree set images on the views it binds.
		initView();
		manClick();
		agree();
		p = AppUtils.createDialog(this);
		// The fetch runs off the main thread, and its outcome arrives as a message to handler.
		new Thread(getF2fInfoRunnable).start();
	}

	private void initView() {
		share_LL = (LinearLayout) findViewById(R.id.share_LL);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		centerTitle = (TextView) findViewById(R.id.center_title);
		imgF2fInfoHeadPhoto = (CircularImage) findViewById(R.id.imgF2fInfoHeadPhoto);
		tvF2fInfoConsultName = (TextView) findViewById(R.id.tvF2fInfoConsultName);
		tvF2fInfoConsultDesc = (TextView) findViewById(R.id.tvF2fInfoConsultDesc);
		etF2fInfoName = (EditText) findViewById(R.id.etF2fInfoName);
		etF2fInfoAge = (TextView) findViewById(R.id.etF2fInfoAge);
		ageLL = (LinearLayout) findViewById(R.id.age_ll);
		etF2fInfoPhone = (EditText) findViewById(R.id.etF2fInfoPhone);
		etF2fInfoName.clearFocus();
		etF2fInfoPhone.clearFocus();
		rlF2fInfoMan = (RelativeLayout) findViewById(R.id.rlF2fInfoMan);
		imgF2fInfoMan = (ImageView) findViewById(R.id.imgF2fInfoMan);
		rlF2fInfoWoman = (RelativeLayout) findViewById(R.id.rlF2fInfoWoman);
		imgF2fInfoWoman = (ImageView) findViewById(R.id.imgF2fInfoWoman);
		tvF2fInfoTips = (TextView) findViewById(R.id.tvF2fInfoTips);
		imgCheckAgree = (ImageView) findViewById(R.id.imgCheckAgree);
		tvAgree = (TextView) findViewById(R.id.tvAgree);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		llAgreeLayout = (LinearLayout) findViewById(R.id.llAgreeLayout);
		centerTitle.setText(getResources().getString(R.string.get_f2f_info_title));
		share_LL.setVisibility(View.GONE);
		rlF2fInfoMan.setOnClickListener(myClick);
		rlF2fInfoWoman.setOnClickListener(myClick);
		tvAgree.setOnClickListener(myClick);
		btnSubmit.setOnClickListener(myClick);
		llAgreeLayout.setOnClickListener(myClick);
		back_ll.setOnClickListener(myClick);
		ageLL.setOnClickListener(myClick);
		if (cu != null) {
			tvF2fInfoConsultName.setText(cu.getUser().getAlias());
			ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + cu.getUser().getPhoto(), imgF2fInfoHeadPhoto);
			tvF2fInfoConsultDesc.setText(cu.getConsultant().getPrinciple());
		}
		// The HTML tips text has the service phone string from resources inserted into it;
		// Html.fromHtml renders its paragraphs and font colors.
		String tishi = "<p>1、关于面询：通过面对面的交流，咨询师可以经由表情、眼神，肢体语言等信息，帮助你发现内心深处那些自己都未曾了解的部分，进而帮你打开心结，更加有效的解决困惑。</p><p></p><p>2、费用：<font color=#fcab55>提交面询资料后，需预支1小时咨询费，咨询助理会随后和你联系确定咨询的时间及地点。</font>（工作时间内，我们会在2-3小时内致电给您，请做好接听准备）。备注：专家咨询师需提前1周预约，普通咨询师提前48小时预约。 </p><p></p><p>3、如您在上述时间内没有收到确认电话，也可直接致电青禾咨询进行询问："
				+ getResources().getString(R.string.service_phone) + "</p><p></p><p>4、<font color=#fcab55>预约成功后如需改约时间，须提前24小时联系咨询助理进行改期，逾期将不能进行修改，我方将视为咨询照常发生而扣除预付的咨询费用。</font>如遇咨询师改约，我们的助理会提前24小时与您接洽，确保已约咨询顺利完成。</p><p></p><p>5、咨询开始的时间以预约时间为准，结束时间以实际咨询结束为准。</p><p></p><p>6、如若预约失败，平台将会在第一时间进行退费处理。</p>";
		tvF2fInfoTips.setText(Html.fromHtml(tishi));
	}

	private OnClickListener myClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves every clickable view, and the view id picks the action.
			switch (v.getId()) {
			case R.id.llAgreeLayout:// 同意协议
				agreeClick();
				break;
			case R.id.back_ll:// 返回
				F2fActivity.this.finish();
				break;
			case R.id.rlF2fInfoMan:// 男
				manClick();
				break;
			case R.id.rlF2fInfoWoman:// 女
				womanClick();
				break;
			case R.id.btnSubmit:
				submitConsultingService();
				break;
			case R.id.age_ll:
				// Offers the generated birth-year list and passes the age TextView with its
				// current text to DicDialog.
				showDicDialog(setAgeData(), etF2fInfoAge, etF2fInfoAge.getText().toString());
				break;
			case R.id.tvAgree:
				// Opens the consulting rules page in WebviewActivity, with its title and
				// Constant.consultingRole as the url extra.
				Intent intent = new Intent(F2fActivity.this, WebviewActivity.class);
				intent.putExtra("title", getResources().getString(R.string.begin_consulting_role_title));
				intent.putExtra("url", Constant.consultingRole);
				F2fActivity.this.startActivity(intent);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 设置性别-男
	 */
	private void manClick() {
		isMan = true;
		imgF2fInfoMan.setImageResource(R.drawable.pay_selected);
		imgF2fInfoWoman.setImageResource(R.drawable.pay_nomal);
	}

	/**
	 * 设置性别-女
	 */
	private void womanClick() {
		isMan = false;
		imgF2fInfoMan.setImageResource(R.drawable.pay_nomal);
		imgF2fInfoWoman.setImageResource(R.drawable.pay_selected);
	}

	/**
	 * 同意和不同意按钮
	 */
	private void agreeClick() {
		// When currently agreed, calls differ to disable submit; otherwise calls agree to enable
		// it.
		if (isAgree) {
			differ();
		} else {
			agree();
		}
	}

	/**
	 * 同意提交外访信息
	 */
	private void agree() {
		// Whatever the prior state, this ends with the selected check image, an enabled submit
		// button and isAgree set to true.
		imgCheckAgree.setImageResource(R.drawable.explain_dream_no_point_selected);
		isAgree = !isAgree;
		btnSubmit.setBackgroundResource(R.drawable.button_bg);
		btnSubmit.setEnabled(true);
		isAgree = true;
	}

	/**
	 * 不同意提交外访信息
	 */
	private void differ() {
		// Whatever the prior state, this ends with the unselected image, a disabled submit button
		// and isAgree set to false.
		imgCheckAgree.setImageResource(R.drawable.explain_dream_no_point_nomal);
		isAgree = !isAgree;
		btnSubmit.setBackgroundResource(R.drawable.button_disabled_bg);
		btnSubmit.setEnabled(false);
		isAgree = false;
	}

	/**
	 * 显示选择对话框
	 */
	private void showDicDialog(List<ChoiceItem> data, TextView target, String val) {
		DicDialog dialog = new DicDialog(this, R.style.shareDialog, data, target, null, val);
		dialog.show();
	}

	/**
	 * 设置年龄列表
	 */
	private List<ChoiceItem> setAgeData() {
		List<ChoiceItem> agelList = new ArrayList<ChoiceItem>();
		// Builds 60 entries, and n is incremented before each add. So i = 0 yields 1951 and i = 59
		// yields 2010, giving years 1951 through 2010 rather than ages.
		int n = 1950;
		for (int i = 0; i < 60; i++) {
			n = n + 1;
			ChoiceItem item = new ChoiceItem();
			item.setItemName(n + "");
			agelList.add(item);
		}
		return agelList;
	}

	/**
	 * 统计预约咨询师
	 */
	private void zhugeSubmitonsult(String consultName) {
		// Puts three labelled fields (consulting type, consultant name, and a "no" for the
		// voluntary flag) into a JSON object for AppUtils.zhugeCount under voiceConsultantClick;
		// any exception is printed and ignored, so the payment flow continues.
		try {
			JSONObject sendData = new JSONObject();
			sendData.put("咨询类型", "面对面");
			sendData.put("咨询师名称", consultName);
			sendData.put("是否义诊", "否");
			AppUtils.zhugeCount("voiceConsultantClick", sendData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转支付
	 */
	private void goPay() {
		// Does nothing when cu is null, which leaves the activity open.
		if (cu != null) {
			if (cu.getConsultant() != null) {
				zhugeSubmitonsult(cu.getConsultant().getName());
			}
			// The creation time is formatted as yyyy-MM-dd HH:mm:ss.
			consultService.setCreateTime(DateUtils.parseString(new Date(), "yyyy-MM-dd HH:mm:ss"));// 创建时间
			// Links the service to the created order through the order's service id and its own
			// id.
			if (so != null) {
				consultService.setId(so.getServiceId());
				consultService.setOrderId(so.getId());
			}
			consultService.setProvider(cu.getUser());
			consultService.setConsultant(cu.getConsultant());
			consultService.setState(Constant.consultingSubmitted);// 提交中
			Intent payIntent = new Intent(this, PaymentActivity.class);
			Bundle bd = new Bundle();
			bd.putSerializable("cs", consultService);
			bd.putSerializable("so", so);
			// PaymentActivity receives everything inside one Bundle under the extra key "bundle";
			// status 3 is stored as a boxed Integer.
			bd.putSerializable("status", 3);
			payIntent.putExtra("bundle", bd);
			startActivity(payIntent);
			// Finishing removes this form from the back stack, so leaving payment does not return
			// here.
			F2fActivity.this.finish();
		}
	}

	/**
	 * 提交咨询服务
	 */
	private void submitConsultingService() {
		// All three fields must be non-empty; otherwise the else branch shows an
		// AlertMessageDialog.
		if (StringUtils.isNotNull(etF2fInfoAge.getText().toString()) && StringUtils.isNotNull(etF2fInfoPhone.getText().toString())
				&& StringUtils.isNotNull(etF2fInfoName.getText().toString())) {
			// The phone text must also pass StringUtils.matchPhone; on failure a format error is
			// shown and nothing is sent.
			if (!StringUtils.matchPhone(etF2fInfoPhone.getText().toString())) {
				StringUtils.makeText(F2fActivity.this, getResources().getString(R.string.phone_form_error));
				return;
			}
			// consultService is null until the start-up fetch succeeds, so an early tap only shows
			// the error string.
			if (consultService == null) {
				StringUtils.makeText(F2fActivity.this, getResources().getString(R.string.error));
				return;
			}
			// Creates a character when the fetched service has none, so the setters below have a
			// target.
			if (consultService.getCharacter() == null) {
				consultService.setCharacter(new ConsultingCharacter());
			}
			consultService.getCharacter().setAge(etF2fInfoAge.getText().toString());
			consultService.getCharacter().setCellPhone(etF2fInfoPhone.getText().toString());
			consultService.getCharacter().setName(etF2fInfoName.getText().toString());
			// All four time fields are cleared before the request is sent.
			consultService.setExpectedStartTime(null);
			consultService.setExpectedEndTime(null);
			consultService.setStartTime(null);
			consultService.setEndTime(null);
			if (isMan) {
				consultService.getCharacter().setSex("M");
			} else {
				consultService.getCharacter().setSex("F");
			}
			consultService.setType("f2f");
			// The customer name comes from the value stored in WarmApplication.spf1 under
			// Constant.mUsername.
			consultService.setCustomerName(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
			if (cu != null && cu.getConsultant() != null) {
				consultService.setConsultant(cu.getConsultant());
				consultService.setProviderName(cu.getConsultant().getUsername());
			}
			consultService.setIsVoluntary(0);
			WLOG.d("price:" + price);
			if (StringUtils.isNotNull(price)) {
				consultService.setPrice(price);
				// The progress dialog covers the order request; the handler dismisses it on
				// CREATE_ORDER_SUCCESS.
				p.show();
				new Thread(getF2fOrderRunnable).start();
			} else {
				Toast.makeText(F2fActivity.this, "咨询价格错误,请重试", Toast.LENGTH_SHORT).show();
			}
		} else {
			new AlertMessageDialog(F2fActivity.this, R.style.shareDialog, getResources().getString(R.string.fif_info), getResources().getString(R.string.fif_info_ok)).show();
		}
	}

	/**
	 * @描述：获取F2F信息
	 */
	private Runnable getF2fInfoRunnable = new Runnable() {

		@Override
		public void run() {
			// Without a network this sends 200, which shows a message and finishes the activity.
			if (NetUtils.checkNetworkConnection(F2fActivity.this)) {
				// The field is assigned on this thread before the message is posted, so the
				// handler reads the new value.
				consultService = WarmApplication.webInterface.getNewConsultingServiceInfo();
				if (consultService != null) {
					handler.sendEmptyMessage(GET_CONSULT_SERVICE_SUCCESS);
				} else {
					handler.sendEmptyMessage(NO_DATE_RESULT);
				}
			} else {
				handler.sendEmptyMessage(200);// 无网络
			}
		}
	};

	/**
	 * @描述：创建订单
	 */
	private Runnable getF2fOrderRunnable = new Runnable() {

		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(F2fActivity.this)) {
				Map<String, Object> map = WarmApplication.webInterface.getConsultingOrder(consultService);
				// A null or empty map counts as failure and is reported as NO_DATE_RESULT.
				if (map != null && map.size() != 0) {
					Message msg = new Message();
					// The whole map is passed on, and the handler reads its "so" and "msg"
					// entries.
					msg.obj = map;
					msg.what = CREATE_ORDER_SUCCESS;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(NO_DATE_RESULT);
				}
			} else {
				handler.sendEmptyMessage(200);// 无网络
			}
		}
	};

	/**************************************** 接收消息传递 ***********************************************/
	private Handler handler = new Handler() {

		// The unchecked suppression covers casting msg.obj back to a Map.
		@SuppressWarnings({ "unchecked" })
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread because the Handler was created there without a Looper
			// argument, so views can be updated here.
			switch (msg.what) {
			case GET_CONSULT_SERVICE_SUCCESS:
				// Only non-empty values are prefilled. Age falls back to 1990, and a sex other
				// than M or F keeps the default male selection.
				if (consultService.getCharacter() != null) {

					if (StringUtils.isNotNull(consultService.getCharacter().getName())) {
						etF2fInfoName.setText(consultService.getCharacter().getName());
					}
					if (StringUtils.isNotNull(consultService.getCharacter().getAge())) {
						etF2fInfoAge.setText(consultService.getCharacter().getAge());
					} else {
						etF2fInfoAge.setText("1990");
					}
					if (StringUtils.isNotNull(consultService.getCharacter().getCellPhone())) {
						etF2fInfoPhone.setText(consultService.getCharacter().getCellPhone());
					}
					if (StringUtils.isNotNull(consultService.getCharacter().getSex())) {
						if ("M".equals(consultService.getCharacter().getSex())) {
							manClick();
						} else if ("F".equals(consultService.getCharacter().getSex())) {
							womanClick();
						}
					}
				}
				// Hides the soft keyboard for both text fields once prefilling is done.
				SystemUtils.hideKeyBoard(F2fActivity.this, etF2fInfoName);
				SystemUtils.hideKeyBoard(F2fActivity.this, etF2fInfoPhone);
				break;
			case CREATE_ORDER_SUCCESS:
				// The isFinishing check skips dismissing the dialog of an activity that is already
				// closing.
				if (p != null && p.isShowing() && !isFinishing()) {
					p.dismiss();
				}
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				so = (ServiceOrder) map.get("so");
				String messageTip = (String) map.get("msg");
				// A non-null order continues to payment. Otherwise the server's message, or the
				// generic error string, is shown and the user stays on the form.
				if (so != null) {
					goPay();
				} else {
					if (StringUtils.isNotNull(messageTip)) {
						StringUtils.makeText(F2fActivity.this, messageTip);
					} else {
						StringUtils.makeText(F2fActivity.this, getResources().getString(R.string.error));
					}
				}
				break;
			// Both a failed fetch and a failed order request end here and close the activity.
			case NO_DATE_RESULT:
				StringUtils.makeText(F2fActivity.this, getResources().getString(R.string.error));
				F2fActivity.this.finish();
				break;
			// Sent by either runnable when NetUtils reports no connection; the no_net message is
			// shown and the activity closes.
			case 200:// 无网络
				StringUtils.makeText(F2fActivity.this, getResources().getString(R.string.no_net));
				F2fActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
}
