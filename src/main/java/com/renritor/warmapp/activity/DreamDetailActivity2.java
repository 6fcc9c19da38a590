/*
 * Shows one dream-interpretation record, loaded by the id passed in the launching intent. onCreate
 * reads the "id" and "isEvaluate" extras, shows a progress dialog and starts a thread running
 * runnable. That thread checks the network, stores the fetched DreamRecord in dr and posts message
 * success or 200 to handler. handler then fills the views on the main thread according to the
 * service state. isEvaluate switches the title, masks the interpretation and the sixth answer, and
 * keeps the evaluate section hidden; onClick launches the share, home and evaluate screens.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.AlertMessageDialog;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.dialog.ShareDialog;
import com.renritor.warmapp.entity.DreamItem;
import com.renritor.warmapp.entity.DreamRecord;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class DreamDetailActivity2 extends Activity implements OnClickListener{

	private Context context;
	private CustomProgressDialog p;
	private Intent intent;
	/**
	 * answer1 shows the service content, answer2 to answer5 show item mastSeq 1 to 4, answer61 to
	 * answer63 show the three comma parts of mastSeq 5, and answer7 shows mastSeq 6.
	 */
	private TextView answer1,answer2,answer3,answer4,answer5,answer61,answer62,answer63,answer7;
	/**
	 * Stays 0 when the "id" extra is missing, and in that case no load is started.
	 */
	private int id;
	/**
	 * Written by the background thread before it posts its message and read by handler and
	 * onClick; it is null until the load finishes, and stays null if getDreamDetail returns null.
	 */
	private DreamRecord dr;
	private ImageView providerImage1,providerImage2,closeImage;
	private TextView providerName1,providerName2,providerTitle1,providerTitle2,customerInfo,replyContent;
	private LinearLayout backLL,shareLL,evaluateLL,replyLL,providerRL,question5LL;
	private Button evaluateButton;
	/**
	 * Message code for a finished load; the no-network message uses the literal 200 in both
	 * runnable and handler.
	 */
	private final int success = 1;
	private TextView centerTitle;
	/**
	 * When true, the title becomes other_dream, the interpretation and mastSeq 6 text are replaced
	 * by placeholder strings, and the evaluate section is never shown.
	 */
	private boolean isEvaluate;
	private FrameLayout noReplyFL;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity itself; handler later casts it to OnClickListener, and onClick casts it to
		// Activity.
		context= DreamDetailActivity2.this;
		p = AppUtils.createDialog(context);
		setContentView(R.layout.dream_detail2);
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		shareLL=(LinearLayout)findViewById(R.id.share_LL);
		centerTitle=(TextView)findViewById(R.id.center_title);
		backLL.setOnClickListener(this);
		providerImage1 = (ImageView) findViewById(R.id.provider_img1);
		providerImage2 = (ImageView) findViewById(R.id.provider_img2);
		providerName1 = (TextView) findViewById(R.id.provider_name1);
		providerName2 = (TextView) findViewById(R.id.provider_name2);
		providerTitle1 = (TextView) findViewById(R.id.provider_title1);
		providerTitle2 = (TextView) findViewById(R.id.provider_title2);
		evaluateLL = (LinearLayout) findViewById(R.id.evaluate_ll);
		evaluateButton = (Button) findViewById(R.id.evaluate_button);
		closeImage = (ImageView) findViewById(R.id.close_img);
		customerInfo = (TextView) findViewById(R.id.customer_info);
		answer1 = (TextView)findViewById(R.id.answer1);
		answer2 = (TextView)findViewById(R.id.answer2);
		answer3 = (TextView)findViewById(R.id.answer3);
		answer4 = (TextView)findViewById(R.id.answer4);
		answer5 = (TextView)findViewById(R.id.answer5);
		answer61 = (TextView)findViewById(R.id.emotion_progress);
		answer62 = (TextView)findViewById(R.id.job_progress);
		answer63 = (TextView)findViewById(R.id.economic_progress);
		answer7 = (TextView)findViewById(R.id.answer7);
		replyLL = (LinearLayout) findViewById(R.id.reply_ll);
		replyContent = (TextView) findViewById(R.id.reply_content);
		providerRL = (LinearLayout) findViewById(R.id.provider_rl);
		noReplyFL = (FrameLayout) findViewById(R.id.no_reply_fl);
		question5LL = (LinearLayout) findViewById(R.id.question5_ll);
		intent = getIntent();
		id = intent.getIntExtra("id", 0);
		isEvaluate = intent.getBooleanExtra("isEvaluate", false);
		// The progress dialog is shown only when a load actually starts, so handler is the only
		// place it gets dismissed.
		if (id != 0) {
			p.show();
			// The network call runs off the main thread; all view updates come back through
			// handler.
			new Thread(runnable).start();
		}
		
		shareLL.setOnClickListener(this);
		
		// The close_img and evaluate_button listeners are not set here; handler wires them only
		// when those views are made visible.
		providerImage1.setOnClickListener(this);
		providerImage2.setOnClickListener(this);
		
		
		if (isEvaluate) {
			centerTitle.setText(getResources().getString(R.string.other_dream));
		}else {
			centerTitle.setText(getResources().getString(R.string.my_dream));
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.close_img:
			noReplyFL.setVisibility(View.GONE);
			break;
			
		case R.id.share_LL:
			// Share is ignored until a record has loaded; the id is sent as a String, together
			// with shareFlag 3.
			if (dr != null) {
				Intent intent = new Intent(context, ShareDialog.class);
				intent.putExtra("id", id+"");
				intent.putExtra("shareFlag", 3);
				startActivity(intent);
			}
			break;
		case R.id.provider_img1:
			if (dr != null) {
				// Both avatars lead to the same provider's home; the null checks skip the tap when
				// the record has no service or provider.
				if (dr.getDreamService() != null && dr.getDreamService().getProvider() != null) {
					AppUtils.goToHomeActivity(context, dr.getDreamService().getProvider().getUsername());
				}
			}
			break;
		case R.id.provider_img2:
			if (dr != null) {
				if (dr.getDreamService() != null && dr.getDreamService().getProvider() != null) {
					AppUtils.goToHomeActivity(context, dr.getDreamService().getProvider().getUsername());
				}
			}
			break;
		case R.id.evaluate_button:
			// This listener is attached only when the state is not commented and isEvaluate is
			// false; the whole record goes to EvaluateActivity serialized inside a Bundle, with
			// request code 1.
			Intent intent = new Intent(context, EvaluateActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("dr", dr);
			intent.putExtra("bundle", bundle);
			intent.putExtra("serviceType", "dream");
			((Activity)context).startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}
		 
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session hooks, kept paired with the onPause call below.
		MobclickAgent.onResume(context);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		 // Request code 1 matches the evaluation launch; any non-null result intent hides the
		 // evaluate section, whatever resultCode is.
		 if(requestCode == 1){
			if(intent != null){
				evaluateLL.setVisibility(View.GONE);
			}
		 }
	}
	
	// success: dream detail loaded (dr may still be null); 200: no network connection
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case success:
				p.dismiss();
				// dr is null when the fetch returned nothing; that falls through to the error
				// toast below.
				if (dr != null) {
					if (dr.getDreamService().getState().equals(Constant.dreamDeleted)) {
						// The alert is only shown while the activity is not already finishing;
						// dismissing it closes the screen.
						if (!isFinishing()) {
							AlertMessageDialog alertMessageDialog = new AlertMessageDialog(
									context, R.style.shareDialog,
									context.getResources().getString(R.string.dream_not_exits), null);
							alertMessageDialog.show();
							alertMessageDialog.setOnDismissListener(new OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									finish();
								}
							});

						}
					}else {
						// In the paid or locked states there is no provider reply to show: the
						// provider and reply areas are hidden and the closable no-reply banner is
						// shown instead.
						if (dr.getDreamService().getState().equals(Constant.dreamPaid) || dr.getDreamService().getState().equals(Constant.dreamLocked)) {
							providerRL.setVisibility(View.GONE);
							noReplyFL.setVisibility(View.VISIBLE);
							closeImage.setOnClickListener((OnClickListener) context);
							replyLL.setVisibility(View.GONE);
						}else {
							providerRL.setVisibility(View.VISIBLE);
							// Each provider appears in two places, so both avatars load the same
							// photo, built by prefixing WebImplement.BASE_URL to the provider's
							// photo path.
							if (dr.getDreamService() != null && dr.getDreamService().getProvider() != null) {
								ImageLoader.getInstance().displayImage(WebImplement.BASE_URL+dr.getDreamService().getProvider().getPhoto(), providerImage1);
								ImageLoader.getInstance().displayImage(WebImplement.BASE_URL+dr.getDreamService().getProvider().getPhoto(), providerImage2);
								providerName1.setText(dr.getDreamService().getProvider().getAlias());
								providerName2.setText(dr.getDreamService().getProvider().getAlias());
								providerTitle1.setText(dr.getDreamService().getProvider().getTitle());
								providerTitle2.setText(dr.getDreamService().getProvider().getTitle());
								// For isEvaluate the interpretation is replaced by a centered
								// placeholder string.
								if (isEvaluate) {
									replyContent.setText(context.getResources().getString(R.string.dream_content_no_visibile2));
									replyContent.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
								}else {
									replyContent.setText(dr.getDreamService().getInterpretation());
								}
							}
							noReplyFL.setVisibility(View.GONE);
							replyLL.setVisibility(View.VISIBLE);
							// An already-commented service never offers evaluation again.
							if (dr.getDreamService().getState().equals(Constant.dreamCommented)) {
								evaluateLL.setVisibility(View.GONE);
							}else {
								if (isEvaluate) {
									evaluateLL.setVisibility(View.GONE);
								}else {
									evaluateLL.setVisibility(View.VISIBLE);
									evaluateButton.setOnClickListener((OnClickListener) context);
								}
							}
						}
						// "M" maps to the man string and any other non-null value to the women
						// string; a null sex leaves an empty string.
						String sex = "";
						if (dr.getDreamService() != null && dr.getDreamService().getCustomer() != null && dr.getDreamService().getCustomer().getSex() != null) {
							if (dr.getDreamService().getCustomer().getSex().equals("M")) {
								sex = getResources().getString(R.string.man);
							}else {
								sex = getResources().getString(R.string.women);
							}
						}
						// Example: age 30 and userType "X" give the dream_owner text, then the sex
						// text, then ",30,X"; without a userType only ",30" follows; with no
						// customer, customerInfo keeps its layout text.
						if (dr.getDreamService() != null && dr.getDreamService().getCustomer() != null && StringUtils.isNotNull(dr.getDreamService().getCustomer().getUserType())) {
							customerInfo.setText(getResources().getString(R.string.dream_owner)+sex+","+dr.getDreamService().getCustomer().getAge()+","+dr.getDreamService().getCustomer().getUserType());
						}else if (dr.getDreamService().getCustomer() != null) {
							customerInfo.setText(getResources().getString(R.string.dream_owner)+sex+","+dr.getDreamService().getCustomer().getAge());
						}
						answer1.setText(dr.getDreamService().getContent());
						// mastSeq 1-6 map to the questionnaire answers; 5 holds comma-separated progress values
						for (DreamItem item : dr.getDreamService().getItems()) {
							if (item.getMastSeq() == 1) {
								// Empty item content leaves the layout's default text in place;
								// the same holds for every branch below.
								if (StringUtils.isNotNull(item.getContent())) {
									answer2.setText(item.getContent());
								}
							}else if (item.getMastSeq() == 2) {
								if (StringUtils.isNotNull(item.getContent())) {
									answer3.setText(item.getContent());
								}
							}else if (item.getMastSeq() == 3) {
								if (StringUtils.isNotNull(item.getContent())) {
									answer4.setText(item.getContent());
								}
							}else if (item.getMastSeq() == 4) {
								if (StringUtils.isNotNull(item.getContent())) {
									answer5.setText(item.getContent());
								}
							}else if (item.getMastSeq() == 5) {
								if (StringUtils.isNotNull(item.getContent())) {
									// Example: "60,40,80" fills all three progress fields; "60,40"
									// fills two and leaves economic_progress as it was; the length
									// checks keep short lists from indexing past the array.
									String[] progressValues = item.getContent().split(",");
									if (progressValues.length >= 1) {
										answer61.setText(progressValues[0]);
									}
									if (progressValues.length >= 2) {
										answer62.setText(progressValues[1]);
									}
									if (progressValues.length >= 3) {
										answer63.setText(progressValues[2]);
									}
								}
							}else if (item.getMastSeq() == 6) {
								// The placeholder is set even when the item content is empty.
								if (isEvaluate) {
									answer7.setText(context.getResources().getString(R.string.dream_content_no_visibile1));
								}else {
									if (StringUtils.isNotNull(item.getContent())) {
										answer7.setText(item.getContent());
									}
								}
							}
						}
					}
				}else {
					// A failed load only shows a toast; the activity stays open with the layout's
					// defaults.
					StringUtils.makeText(context , context.getResources().getString(R.string.error));
				}
				break;
			case 200:
				// Sent by runnable when the network check fails before any request is made.
				p.dismiss();
				StringUtils.makeText(context , context.getResources().getString(R.string.no_net));
				break;

			default:
				break;
			}
		}
	};

	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// dr is assigned before the message is posted, so handler reads the fetched record.
			if (NetUtils.checkNetworkConnection(context)) {
				dr = WarmApplication.webInterface.getDreamDetail(id);
				handler.sendEmptyMessage(success);
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	};



}
