/*
 * Shows the detail of one customer comment on a service, either a dream explanation or a
 * consultation. onCreate reads the service type and a serialized DreamService or ConsultingService
 * from the launching intent, and takes the service id from whichever one is present. If that id is
 * nonzero, a background thread fetches the ServiceComment into the shared field sc and posts a
 * message to handler. On the main thread, handler dismisses the progress dialog and calls init to
 * fill in the stars, titles, user info, date and text. Tapping the title row opens the screen for
 * the related service.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.entity.ServiceComment;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.pelleria.lib.util.entity.consultant.ConsultingService;
import com.pelleria.lib.util.entity.user.User;
import com.umeng.analytics.MobclickAgent;

/**
 * 评论的详情
 *
 */
public class EvaluateDetailActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Set to this in onCreate; the fetch thread uses it for the network check and the handler uses
	 * it for string resources.
	 */
	private Context context;
	private LinearLayout backLL, shareLL, rankLL1,  rankLL2, rankLL3, rankLL4, rankLL5;
	private TextView centerTitle, titleTV, userInfoTV, dateTV, commentTV, rankText1, rankText2, rankText3, rankText4, rankText5;
	private ImageView rankImage1, rankImage2, rankImage3, rankImage4, rankImage5;
	/**
	 * Written by the fetch thread and read only after handler receives getEvaluateDetailSuccess;
	 * if the fetch returns null, handler shows an error toast instead of calling init.
	 */
	private ServiceComment sc;
	private RelativeLayout titleRL;
	private String serviceType;
	private DreamService ds;
	private ConsultingService cs;
	private TextView serviceTypeTV;
	/**
	 * Stays 0 when neither service object arrives, and then no fetch is started.
	 */
	private int serviceId;
	private CustomProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		progressDialog = AppUtils.createDialog(context);
		Intent intent = getIntent();
		serviceType = intent.getStringExtra("serviceType");
		Bundle b = intent.getBundleExtra("bundle");
		if(b != null){
			ds = (DreamService)b.getSerializable("ds");
			cs = (ConsultingService)b.getSerializable("cs");
		}
		if(ds != null){
			serviceId = ds.getId();
		}
		// If both objects were passed, the consulting id wins because it is assigned last.
		if(cs != null){
			serviceId = cs.getId();
		}
		// Must run before the findViewById calls below, which look up views in this layout.
		setContentView(R.layout.evaluate_detail);
		backLL = (LinearLayout)findViewById(R.id.back_ll);
		shareLL = (LinearLayout)findViewById(R.id.share_LL);
		centerTitle = (TextView)findViewById(R.id.center_title);
		rankLL1 = (LinearLayout)findViewById(R.id.rank_ll1);
		rankLL2 = (LinearLayout)findViewById(R.id.rank_ll2);
		rankLL3 = (LinearLayout)findViewById(R.id.rank_ll3);
		rankLL4 = (LinearLayout)findViewById(R.id.rank_ll4);
		rankLL5 = (LinearLayout)findViewById(R.id.rank_ll5);
		rankImage1 = (ImageView)findViewById(R.id.rank_img1);
		rankImage2 = (ImageView)findViewById(R.id.rank_img2);
		rankImage3 = (ImageView)findViewById(R.id.rank_img3);
		rankImage4 = (ImageView)findViewById(R.id.rank_img4);
		rankImage5 = (ImageView)findViewById(R.id.rank_img5);
		rankText1 = (TextView)findViewById(R.id.rank_text1);
		rankText2 = (TextView)findViewById(R.id.rank_text2);
		rankText3 = (TextView)findViewById(R.id.rank_text3);
		rankText4 = (TextView)findViewById(R.id.rank_text4);
		rankText5 = (TextView)findViewById(R.id.rank_text5);
		titleRL = (RelativeLayout)findViewById(R.id.title_rl);
		serviceTypeTV = (TextView)findViewById(R.id.service_type_tv);
		titleTV = (TextView)findViewById(R.id.title_tv);
		userInfoTV = (TextView)findViewById(R.id.userinfo_tv);
		dateTV = (TextView)findViewById(R.id.date_tv);
		commentTV = (TextView)findViewById(R.id.comment_tv);
		backLL.setOnClickListener(this);
		shareLL.setVisibility(View.GONE);
		titleRL.setOnClickListener(this);
		// Only a nonzero id triggers the fetch; otherwise the screen keeps its layout defaults and
		// no dialog is shown.
		if(serviceId != 0){
			progressDialog.show();
			new Thread(getEvaluateDetailRunnable).start();
		}
	}
	@SuppressLint("HandlerLeak")
	private void init(){
		// Level n lights stars 1 to n and shows only the nth label; for example, level 3 sets
		// images 1 to 3 pressed and makes only rankText3 visible. Levels outside 1 to 5 match no
		// case and leave the star views unchanged.
		switch (sc.getLevel()) {
		case 1:
			rankImage1.setImageResource(R.drawable.star_pressed_icon);
			rankImage2.setImageResource(R.drawable.star_icon);
			rankImage3.setImageResource(R.drawable.star_icon);
			rankImage4.setImageResource(R.drawable.star_icon);
			rankImage5.setImageResource(R.drawable.star_icon);
			rankText1.setVisibility(View.VISIBLE);
			rankText2.setVisibility(View.GONE);
			rankText3.setVisibility(View.GONE);
			rankText4.setVisibility(View.GONE);
			rankText5.setVisibility(View.GONE);
			break;
		case 2:
			rankImage1.setImageResource(R.drawable.star_pressed_icon);
			rankImage2.setImageResource(R.drawable.star_pressed_icon);
			rankImage3.setImageResource(R.drawable.star_icon);
			rankImage4.setImageResource(R.drawable.star_icon);
			rankImage5.setImageResource(R.drawable.star_icon);
			rankText1.setVisibility(View.GONE);
			rankText2.setVisibility(View.VISIBLE);
			rankText3.setVisibility(View.GONE);
			rankText4.setVisibility(View.GONE);
			rankText5.setVisibility(View.GONE);
			break;
		case 3:
			rankImage1.setImageResource(R.drawable.star_pressed_icon);
			rankImage2.setImageResource(R.drawable.star_pressed_icon);
			rankImage3.setImageResource(R.drawable.star_pressed_icon);
			rankImage4.setImageResource(R.drawable.star_icon);
			rankImage5.setImageResource(R.drawable.star_icon);
			rankText1.setVisibility(View.GONE);
			rankText2.setVisibility(View.GONE);
			rankText3.setVisibility(View.VISIBLE);
			rankText4.setVisibility(View.GONE);
			rankText5.setVisibility(View.GONE);
			break;
		case 4:
			rankImage1.setImageResource(R.drawable.star_pressed_icon);
			rankImage2.setImageResource(R.drawable.star_pressed_icon);
			rankImage3.setImageResource(R.drawable.star_pressed_icon);
			rankImage4.setImageResource(R.drawable.star_pressed_icon);
			rankImage5.setImageResource(R.drawable.star_icon);
			rankText1.setVisibility(View.GONE);
			rankText2.setVisibility(View.GONE);
			rankText3.setVisibility(View.GONE);
			rankText4.setVisibility(View.VISIBLE);
			rankText5.setVisibility(View.GONE);
			break;
		case 5:
			rankImage1.setImageResource(R.drawable.star_pressed_icon);
			rankImage2.setImageResource(R.drawable.star_pressed_icon);
			rankImage3.setImageResource(R.drawable.star_pressed_icon);
			rankImage4.setImageResource(R.drawable.star_pressed_icon);
			rankImage5.setImageResource(R.drawable.star_pressed_icon);
			rankText1.setVisibility(View.GONE);
			rankText2.setVisibility(View.GONE);
			rankText3.setVisibility(View.GONE);
			rankText4.setVisibility(View.GONE);
			rankText5.setVisibility(View.VISIBLE);
			break;
		}
		// Any serviceType other than "dream", including null, gets the consulting title and label.
		if("dream".equals(serviceType)){
			centerTitle.setText(context.getResources().getString(R.string.explain_dream_evaluate));
			serviceTypeTV.setText(context.getResources().getString(R.string.explain_dream));
			if(ds != null){
				titleTV.setText(ds.getTitle());
			}
		}else{
			centerTitle.setText(context.getResources().getString(R.string.consulting_evaluate));
			serviceTypeTV.setText(context.getResources().getString(R.string.consulting));
			if(cs != null){
				titleTV.setText(cs.getContent());
			}
		}
		User user = sc.getCustomer();
		if(user != null){
			// Parts are joined with single spaces, so alias, sex and age give "alias man-string
			// age"; with no alias the text starts with a space. Any sex value other than "M" uses
			// the women string.
			String useInfo = "";
			if(StringUtils.isNotNull(user.getAlias())){
				useInfo = useInfo + user.getAlias();
			}
			if(StringUtils.isNotNull(user.getSex())){
				if("M".equals(user.getSex())){
					useInfo = useInfo + " " + context.getResources().getString(R.string.man);
				}else{
					useInfo = useInfo + " " + context.getResources().getString(R.string.women);
				}
			}
			if(StringUtils.isNotNull(user.getAge())){
				useInfo = useInfo + " " + user.getAge();
			}
			userInfoTV.setText(useInfo);
		}
		// Keeps only the first 16 characters of the time; a null or shorter value leaves the date
		// view untouched.
		if(sc.getCreateTime() != null && sc.getCreateTime().length()>= 16){
			dateTV.setText(sc.getCreateTime().substring(0,16));	
		}
		if(StringUtils.isNotNull(sc.getContent())){
			commentTV.setText(sc.getContent());
		}
	}
	@SuppressLint("HandlerLeak") 
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case getEvaluateDetailSuccess:
				// The dismiss is skipped once the activity is finishing.
				if(progressDialog != null && !isFinishing()){
					progressDialog.dismiss();
				}
				if(sc != null){
					init();
				}else{
					StringUtils.makeText(context, context.getResources().getString(R.string.error));
				}
				break;
			// Code 200 is the no-network signal sent by getEvaluateDetailRunnable.
			case 200:
				if(progressDialog != null && !isFinishing()){
					progressDialog.dismiss();
				}
				StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
			default:
				break;
			}
		};
	};
	/**
	 * A final int set to a constant, so it can serve as a case label in handler.
	 */
	private final int getEvaluateDetailSuccess = 1;
	Runnable getEvaluateDetailRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Runs on the thread started in onCreate, so the blocking web call stays off the UI
			// thread.
			if(NetUtils.checkNetworkConnection(context)){
				sc = WarmApplication.webInterface.getEvaluateDetail(serviceId, serviceType);
				// Sent even when the result is null; handler checks sc to tell success from
				// failure.
				handler.sendEmptyMessage(getEvaluateDetailSuccess);
			}else{
				handler.sendEmptyMessage(200);
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.title_rl:
			if("dream".equals(serviceType)){
				if(ds != null){
					// Dream comments open the dream detail screen with the service id as the "id"
					// extra.
					Intent intent = new Intent(context,DreamDetailConsultActivity.class);
					intent.putExtra("id", ds.getId());
					startActivity(intent);
				}
			}else if("consulting".equals(serviceType) && cs != null){
				// IM consultations open the IM screen and close this one; other consulting types
				// go through goToCallDetailActivity.
				if("im".equals(cs.getType())){
					ConsultingRecordListActivity.goToTencentImActivity(cs, this, true);
					finish();
				}else{
					goToCallDetailActivity(cs);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Calls the same goToTencentImActivity with true as the im branch does, but leaves this
	 * activity open.
	 */
	private void goToCallDetailActivity(ConsultingService cs){
		ConsultingRecordListActivity.goToTencentImActivity(cs,this,true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so that the analytics agent sees when this screen
		// enters and leaves the foreground.
		MobclickAgent.onResume(context);//友盟数据统计
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);//友盟数据统计
	}
	
}
