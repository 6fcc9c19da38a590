/*
 * Shows one consultation dream record, lets the provider post a reply, and plays any attached
 * voice recording. onCreate starts a background fetch by the intent's id, and the Handler receives
 * the result on the main thread and calls init. init picks a question layout by service version,
 * fills the text views, and shows or hides the evaluate and reply areas by state. A reply is
 * written into the fetched record and posted in the background; on success the record is fetched
 * again and init repaints it. For voice records, playback runs in PlayDreamVoiceService, driven by
 * broadcasts sent from here and reported back through MyReceiver.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.common.WebClient;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.dialog.ReplyDreamDialog;
import com.renritor.warmapp.entity.DreamItem;
import com.renritor.warmapp.entity.DreamRecord;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.service.PlayDreamVoiceService;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelleria.lib.util.entity.user.User;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * 解梦中心会诊的解梦详情界面
 */
public class DreamDetailConsultActivity extends Activity implements View.OnClickListener{
	/**
	 * Holds this activity; used as the context for resources, dialogs, broadcasts and the network
	 * checks made inside worker threads.
	 */
	private Context context;
	private LinearLayout backLL;//返回
	private LinearLayout shareLL;//分享
	private TextView centerTitle;//标题
	private EditText replyEditET;//回复内容
	private Button replyButtonBT;//回复按钮
	private LinearLayout replyLL;//回复布局
	private LinearLayout replyEditLL;//输入框布局
	/**
	 * Shown for the first fetch and for a reply; after a successful reply it stays up through the
	 * refetch and is dismissed when that result reaches the Handler.
	 */
	private CustomProgressDialog p;//加载层
	/**
	 * Read from the "id" extra, defaulting to 0 when the extra is absent.
	 */
	private int dreamId;//解梦id

	private TextView dreamDateTV;//提问时间
	private TextView evaluateTV;//评价按钮
	private TextView dreamEndTV;//结束解梦

	//提问者信息
	private String customerUserName;//提问者用户名
	/**
	 * Both avatar and alias pairs show the same customer and are filled from one user object in
	 * init.
	 */
	private ImageView customerImageIV1;//提问者头像1
	private ImageView customerImageIV2;//提问者头像2
	private TextView customerAliasTV1;//提问者昵称1
	private TextView customerAliasTV2;//提问者昵称2
	private TextView customerInfoTV;//提问者信息
	private TextView dreamContentTV;//梦境详情
	//回复者信息
	private ImageView providerImageIV;//回复者头像
	private TextView providerAliasTV;//回复者昵称
	private TextView replyDateTV;//回复时间
	private TextView replyContentTV;//回复内容
	//语音信息
	private LinearLayout voiceContentLL;//语音布局
	/**
	 * Its maximum is set to the duration the service reports, so progress is in the same unit as
	 * the current position.
	 */
	private SeekBar seekBar;
	private ImageView playImage;//播放按钮
	private TextView currentTimeTV;//当前时间
	private TextView durationTimeTV;//总时间

	/**
	 * Set in init from the provider; along with customerUserName it is handed to
	 * AppUtils.goToHomeActivity on an avatar tap, and stays null until init finds a user.
	 */
	private String providerUserName;//回复者用户名
	private String replyStr;//回复内容

	/**
	 * Changed only by MyReceiver from the service's broadcasts, not on click, so the play button
	 * toggles by what the service last reported.
	 */
	private boolean isPlaying = false;//音频播放标志位

	//广播
	private MyReceiver receiver;

	//v3.2及以下版本
	private DreamItem di1;//第1问
	private DreamItem di2;//第2问
	private DreamItem di3;//第3问
	private DreamItem di40;//第4问
	private DreamItem di41;//第4-1问
	private DreamItem di42;//第4-2问
	private DreamItem di43;//第4-3问
	private DreamItem di5;//第5问
	private DreamItem di6;//第6问
	private DreamItem di7;//第7问
	private DreamItem di8;//第8问

	//v3.5版本
	private DreamItem di31;//第1问
	private DreamItem di32;//第2问
	private DreamItem di33;//第2.1问
	private DreamItem di34;//第3问

	//v3.3版本
	private DreamItem di21;//第1问
	private DreamItem di22;//第2问
	private DreamItem di23;//第3问
	private DreamItem di24;//第4问
	private DreamItem di25;//第5问
	private DreamItem di26;//第6问

	/**
	 * Assigned on the worker thread in getDreamDetailRunnable and read on the main thread after
	 * the Handler message; a null result leads to the error toast.
	 */
	private DreamRecord dr;//解梦详情对象
	/**
	 * Message codes for the Handler; the no-network case uses the literal 200 instead of a named
	 * field.
	 */
	private final int getDreamDetailSuccess = 1;
	private final int replyDreamSuccess = 2;

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may update
	 * views for results posted by the worker runnables.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case getDreamDetailSuccess:
				// Skips the dismiss while the activity is finishing, when its window may already
				// be going away.
				if(p!=null&&!((Activity)context).isFinishing()){
					p.dismiss();
				}
				if(dr!=null){
					init();
				}else{
					StringUtils.makeText(context, context.getResources().getString(R.string.error));
				}
				break;
			case replyDreamSuccess:
				String result = (String)msg.obj;
				// The web call returns a string; only the exact text true counts as success, while
				// null or any other value takes the error branch.
				if("true".equals(result)){
					//刷新列表服务会诊
					FileUtils.addMessage(WarmApplication.spf1, Constant.isRefrashDreamListConsult, "true");
					new Thread(getDreamDetailRunnable).start();
				}else{
					if(p!=null&&!((Activity)context).isFinishing()){
						p.dismiss();
					}
					StringUtils.makeText(context, context.getResources().getString(R.string.error));
				}
				break;
			// Sent by both runnables when NetUtils reports no connection.
			case 200:
				if(p!=null&&!((Activity)context).isFinishing()){
					p.dismiss();
				}
				StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		p = AppUtils.createDialog(context);
		dreamId = getIntent().getIntExtra("id", 0);
		setContentView(R.layout.dream_detail_consult);
		initView();
		// The watcher is attached before any fetch, so the reply button follows the text from the
		// first keystroke.
		commitLimit();
		// Without an id no fetch runs, the progress dialog is never shown, and the layout keeps
		// its default content.
		if(dreamId!=0){
			p.show();
			new Thread(getDreamDetailRunnable).start();
		}
	}

	/**
	 * Looks up every view once. It must run after setContentView and before any fetch result
	 * arrives, because init and the listeners use these fields. The evaluate view gets its click
	 * listener later, and only in the commented state.
	 */
	private void initView(){
		backLL = (LinearLayout)findViewById(R.id.back_ll);
		shareLL = (LinearLayout)findViewById(R.id.share_LL);
		centerTitle = (TextView)findViewById(R.id.center_title);

		backLL.setOnClickListener(this);
		// The share action is hidden on this screen.
		shareLL.setVisibility(View.GONE);
		centerTitle.setText(context.getResources().getString(R.string.consult_get_dream));

		customerImageIV1 = (ImageView)findViewById(R.id.customer_image_iv1);//提问者头像
		evaluateTV = (TextView)findViewById(R.id.evaluate_tv);//评价按钮
		customerAliasTV1 = (TextView)findViewById(R.id.customer_alias_tv1);//提问者昵称1
		customerInfoTV = (TextView)findViewById(R.id.customer_info_tv);//提问者信息
		dreamDateTV = (TextView)findViewById(R.id.dream_date_tv);//提问时间
		customerImageIV2 = (ImageView)findViewById(R.id.customer_image_iv2);//提问者头像2
		customerAliasTV2 = (TextView)findViewById(R.id.customer_alias_tv2);//提问者昵称2
		dreamContentTV = (TextView)findViewById(R.id.dream_content_tv);//服务内容

		replyLL = (LinearLayout)findViewById(R.id.reply_ll);//回复布局
		replyDateTV = (TextView)findViewById(R.id.reply_date_tv);//回复时间
		providerAliasTV = (TextView)findViewById(R.id.provider_alias_tv);//回复者昵称
		providerImageIV = (ImageView)findViewById(R.id.provider_image_iv);//回复者头像
		replyContentTV = (TextView)findViewById(R.id.reply_content_tv);//回复提问内容

		replyEditLL = (LinearLayout)findViewById(R.id.reply_edit_ll);//回复编辑布局
		replyButtonBT = (Button)findViewById(R.id.reply_button_bt);//回复按钮
		replyEditET = (EditText)findViewById(R.id.reply_edit_et);//回复内容

		dreamEndTV = (TextView)findViewById(R.id.dream_end_tv);//结束解梦按钮

		voiceContentLL = (LinearLayout)findViewById(R.id.voice_content_ll);
		seekBar = (SeekBar)findViewById(R.id.seek_bar);//进度条
		currentTimeTV = (TextView)findViewById(R.id.current_time_tv);//当前时间
		durationTimeTV = (TextView)findViewById(R.id.duration_time_tv);//总时间
		playImage = (ImageView)findViewById(R.id.play_img);//播放按钮

		// Avatar taps open profiles by user name, which stays null until init has run.
		replyButtonBT.setOnClickListener(this);
		customerImageIV1.setOnClickListener(this);
		customerImageIV2.setOnClickListener(this);
		providerImageIV.setOnClickListener(this);
		playImage.setOnClickListener(this);
	}

	/**
	 * 初始化信息
	 */
	private void init(){
		// Leaves all views unchanged when the record or its service part is missing.
		if(dr!=null&&dr.getDreamService()!=null){
			DreamService ds = dr.getDreamService();
			// Built as one string of question titles and answers, separated by CRLF pairs, then
			// set on dreamContentTV once.
			String content = "";
			// There are three layouts: 3.3 with six questions; 3.5 with text or voice and
			// questions 1, 2, 2.1 and 3; and any other version value, including null, with eight
			// questions plus the 4-1 to 4-3 follow-ups.
			if("3.3".equals(ds.getVersion())){//版本3.3：梦境概述，提问：1、2、3、4、5、6
				//设置服务内容
				if(StringUtils.isNotNull(ds.getContent())){//梦境概述
					// The summary comes first, followed by a blank line; a missing summary shows
					// the no_set text, as do missing answers below.
					content += ds.getContent()+"\r\n"+"\r\n";
				}else{
					content += context.getResources().getString(R.string.no_set)+"\r\n"+"\r\n";
				}
				if(ds.getItems()!=null){
					// Matches on mastSeq alone; subSeq is ignored in this version.
					for(DreamItem di : ds.getItems()){
						if(di.getMastSeq()==1){
							di21 = di;
						}
						if(di.getMastSeq()==2){
							di22 = di;
						}
						if(di.getMastSeq()==3){
							di23 = di;
						}
						if(di.getMastSeq()==4){
							di24 = di;
						}
						if(di.getMastSeq()==5){
							di25 = di;
						}
						if(di.getMastSeq()==6){
							di26 = di;
						}
					}
				}
				content += "1、"+context.getResources().getString(R.string.description_dream_question2)+"\r\n";//第1问
				if(di21!=null&&StringUtils.isNotNull(di21.getContent())){
					content +=  di21.getContent()+"\r\n"+"\r\n";//答案
				}else{
					content += context.getResources().getString(R.string.no_set)+"\r\n"+"\r\n";
				}
				content += "2、"+context.getResources().getString(R.string.description_dream_question3)+"\r\n";//第2问
				if(di22!=null&&StringUtils.isNotNull(di22.getContent())){
					content +=  di22.getContent()+"\r\n"+"\r\n";//答案
				}else{
					content += context.getResources().getString(R.string.no_set)+"\r\n"+"\r\n";
				}
				content += "3、"+context.getResources().getString(R.string.description_dream_question4)+"\r\n";//第3问
				if(di23!=null&&StringUtils.isNotNull(di23.getContent())){
					content +=  di23.getContent()+"\r\n"+"\r\n";//答案
				}else{
					content += context.getResources().getString(R.string.no_set)+"\r\n"+"\r\n";
				}

				content += "4、"+context.getResources().getString(R.string.description_dream_question51)+"\r\n";//第4问
				if(di24!=null&&StringUtils.isNotNull(di24.getContent())){
					content +=  di24.getContent()+"\r\n"+"\r\n";//答案
				}else{
					content += context.getResources().getString(R.string.no_set)+"\r\n"+"\r\n";
				}
				content += "5、"+context.getResources().getString(R.string.description_dream_question61)+"\r\n";//第5问
				if(di25!=null&&StringUtils.isNotNull(di25.getContent())){
					// The answer is a comma list read by position. For example, a,b,c gives 情感：a
					// 工作：b 经济：c, while a single value gives only the first label, and entries past
					// the third are dropped.
					String arr[] = di25.getContent().split(",");
					if(arr.length>=1){
						content += "情感："+arr[0];
					}
					if(arr.length>=2){
						content += " 工作："+arr[1];
					}
					if(arr.length>=3){
						content += " 经济："+arr[2];
					}
				}else{
					content += context.getResources().getString(R.string.no_set);
				}
				// Answer 5 ends without the usual CRLF pair, so the separator before question 6 is
				// added here, and the last answer ends the string.
				content += "\r\n"+"\r\n"+"6、"+context.getResources().getString(R.string.description_dream_question71)+"\r\n";//第6问
				if(di26!=null&&StringUtils.isNotNull(di26.getContent())){
					content +=  di26.getContent();//答案
				}else{
					content += context.getResources().getString(R.string.no_set);
				}

			}else if("3.5".equals(ds.getVersion())){
				//设置服务内容
				if("voice".equals(ds.getType())){//版本3.5：语音梦境
					voiceSet(ds);
				}else{//版本3.5：文字梦境
					voiceContentLL.setVisibility(View.GONE);
					if(StringUtils.isNotNull(ds.getContent())){
						content += ds.getContent()+"\r\n"+"\r\n";
					}else{
						content += context.getResources().getString(R.string.no_set)+"\r\n"+"\r\n";
					}
				}
				if(ds.getItems()!=null){
					for(DreamItem di : ds.getItems()){
						if(di.getMastSeq()==1){
							di31 = di;
						}
						// Question 2 and its follow-up 2.1 share mastSeq 2 and are told apart by
						// subSeq 0 and 1.
						if(di.getMastSeq()==2&&di.getSubSeq()==0){
							di32 = di;
						}
						if(di.getMastSeq()==2&&di.getSubSeq()==1){
							di33 = di;
						}
						if(di.getMastSeq()==3){
							di34 = di;
						}
					}
				}
				content += "1、"+context.getResources().getString(R.string.description_dream_question2)+"\r\n";//第1问
				if(di31!=null&&StringUtils.isNotNull(di31.getContent())){
					content +=  di31.getContent()+"\r\n"+"\r\n";//答案
				}else{
					content += context.getResources().getString(R.string.no_set)+"\r\n"+"\r\n";
				}
				content += "2、"+context.getResources().getString(R.string.description_dream_question61)+"\r\n";//第2问
				if(di32!=null&&StringUtils.isNotNull(di32.getContent())){
					String arr[] = di32.getContent().split(",");
					if(arr.length>=1){
						content += "情感："+arr[0];
					}
					if(arr.length>=2){
						content += " 工作："+arr[1];
					}
					if(arr.length>=3){
						content += " 经济："+arr[2];
					}
				}else{
					content += context.getResources().getString(R.string.no_set);
				}
				content += "\r\n"+"\r\n";
				content += "2.1、"+context.getResources().getString(R.string.description_dream_question62)+"\r\n";//第2.1问
				if(di33!=null&&StringUtils.isNotNull(di33.getContent())){
					content +=  di33.getContent()+"\r\n"+"\r\n";//答案
				}else{
					content += context.getResources().getString(R.string.no_set)+"\r\n"+"\r\n";
				}
				content += "3、"+context.getResources().getString(R.string.description_dream_question72)+"\r\n";//第3问
				if(di34!=null&&StringUtils.isNotNull(di34.getContent())){
					content +=  di34.getContent();//答案
				}else{
					content += context.getResources().getString(R.string.no_set);
				}
			}else{//v3.2及以下版本
				//设置服务内容
				if(StringUtils.isNotNull(ds.getContent())){//梦境概述
					content += ds.getContent()+"\r\n"+"\r\n";
				}else{
					content += context.getResources().getString(R.string.no_set)+"\r\n"+"\r\n";
				}
				if(ds.getItems()!=null){
					for(DreamItem di : ds.getItems()){
						if(di.getMastSeq()==1){
							di1 = di;
						}
						if(di.getMastSeq()==2){
							di2 = di;
						}
						if(di.getMastSeq()==3){
							di3 = di;
						}
						// Question 4 and its follow-ups share mastSeq 4 and are told apart by
						// subSeq 0 to 3.
						if(di.getMastSeq()==4&&di.getSubSeq()==0){
							di40 = di;
						}
						if(di.getMastSeq()==4&&di.getSubSeq()==1){
							di41 = di;
						}
						if(di.getMastSeq()==4&&di.getSubSeq()==2){
							di42 = di;
						}
						if(di.getMastSeq()==4&&di.getSubSeq()==3){
							di43 = di;
						}
						if(di.getMastSeq()==5){
							di5 = di;
						}
						if(di.getMastSeq()==6){
							di6 = di;
						}
						if(di.getMastSeq()==7){
							di7 = di;
						}
						if(di.getMastSeq()==8){
							di8 = di;
						}
					}
				}
				content += "1、"+context.getResources().getString(R.string.description_dream_question2)+"\r\n";//第1问
				if(di1!=null&&StringUtils.isNotNull(di1.getContent())){
					content +=  di1.getContent()+"\r\n"+"\r\n";//答案
				}else{
					content += context.getResources().getString(R.string.no_set)+"\r\n"+"\r\n";
				}
				content += "2、"+context.getResources().getString(R.string.description_dream_question3)+"\r\n";//第2问
				if(di2!=null&&StringUtils.isNotNull(di2.getContent())){
					content +=  di2.getContent()+"\r\n"+"\r\n";//答案
				}else{
					content += context.getResources().getString(R.string.no_set)+"\r\n"+"\r\n";
				}
				content += "3、"+context.getResources().getString(R.string.description_dream_question4)+"\r\n";//第3问
				if(di3!=null&&StringUtils.isNotNull(di3.getContent())){
					content +=  di3.getContent()+"\r\n"+"\r\n";//答案
				}else{
					content += context.getResources().getString(R.string.no_set)+"\r\n"+"\r\n";
				}

				content += "4、"+context.getResources().getString(R.string.description_dream_question5)+"\r\n";//第4问
				if(di40!=null&&StringUtils.isNotNull(di40.getContent())){
					content +=  di40.getContent()+"\r\n"+"\r\n";//答案
					// Follow-ups 4-1 to 4-3 are listed only when answer 4 equals the localized yes
					// string; any other answer, or a missing one, leaves them out entirely.
					if(context.getResources().getString(R.string.yes).equals(di40.getContent())){//如果选择“是”
						content += "4-1、"+ context.getResources().getString(R.string.description_dream_question6_1)+"\r\n";//第4-1问
						if(di41!=null&&StringUtils.isNotNull(di41.getContent())){
							content +=  di41.getContent()+"\r\n"+"\r\n";//答案
						}else{
							content += context.getResources().getString(R.string.no_set)+"\r\n"+"\r\n";
						}
						content += "4-2、" + context.getResources().getString(R.string.description_dream_question6_2)+"\r\n";//第4-2问
						if(di42!=null&&StringUtils.isNotNull(di42.getContent())){
							content +=  di42.getContent()+"\r\n"+"\r\n";//答案
						}else{
							content += context.getResources().getString(R.string.no_set)+"\r\n"+"\r\n";
						}
						content += "4-3、"+context.getResources().getString(R.string.description_dream_question6_3)+"\r\n";//第4-3问
						if(di43!=null&&StringUtils.isNotNull(di43.getContent())){
							content +=  di43.getContent()+"\r\n"+"\r\n";//答案
						}else{
							content += context.getResources().getString(R.string.no_set)+"\r\n"+"\r\n";
						}
					}
				}else{
					content += context.getResources().getString(R.string.no_set)+"\r\n"+"\r\n";
				}

				content += "5、"+context.getResources().getString(R.string.description_dream_question7)+"\r\n";//第5问
				if(di5!=null&&StringUtils.isNotNull(di5.getContent())){
					content +=  di5.getContent()+"\r\n"+"\r\n";//答案
				}else{
					content += context.getResources().getString(R.string.no_set)+"\r\n"+"\r\n";
				}

				content += "6、"+context.getResources().getString(R.string.description_dream_question8)+"\r\n";//第6问
				if(di6!=null&&StringUtils.isNotNull(di6.getContent())){
					content +=  di6.getContent()+"\r\n"+"\r\n";//答案
				}else{
					content += context.getResources().getString(R.string.no_set)+"\r\n"+"\r\n";
				}

				content += "7、"+context.getResources().getString(R.string.description_dream_question9)+"\r\n";//第7问
				if(di7!=null&&StringUtils.isNotNull(di7.getContent())){
					content +=  di7.getContent()+"\r\n"+"\r\n";//答案
				}else{
					content += context.getResources().getString(R.string.no_set)+"\r\n"+"\r\n";
				}

				content += "8、"+context.getResources().getString(R.string.description_dream_question10)+"\r\n";//第8问
				if(di8!=null&&StringUtils.isNotNull(di8.getContent())){
					content +=  di8.getContent();//答案
				}else{
					content += context.getResources().getString(R.string.no_set);
				}
			}

			//是否已评价
			if(Constant.dreamCommented.equals(ds.getState())){
				evaluateTV.setVisibility(View.VISIBLE);
				evaluateTV.setText(context.getResources().getString(R.string.have_evaluated));
				evaluateTV.setBackgroundResource(R.drawable.last_step_button_bg);
				evaluateTV.setEnabled(true);
				evaluateTV.setOnClickListener(this);
			}else if(Constant.dreamLocked.equals(ds.getState())){
				evaluateTV.setVisibility(View.GONE);
			}else{
				evaluateTV.setVisibility(View.VISIBLE);
				evaluateTV.setText(context.getResources().getString(R.string.pending_evaluate));
				evaluateTV.setBackgroundResource(R.color.transparent);
				evaluateTV.setEnabled(false);
			}

			//服务内容
			dreamContentTV.setText(content);
			//开始时间
			if(StringUtils.isNotNull(ds.getCreateTime())){
				dreamDateTV.setText(ds.getCreateTime());
			}
			//设置提问者信息
			User customer = ds.getCustomer();
			if(customer!=null){
				customerUserName = customer.getUsername();
				customerAliasTV1.setText(customer.getAlias());//昵称
				customerAliasTV2.setText(customer.getAlias());//昵称
				customerInfoTV.setText(AppUtils.getUserSexInfo(context, customer));//提问者信息
				// Photo values are paths joined to WebImplement.BASE_URL to form the image
				// address.
				ImageLoader.getInstance().displayImage(WebImplement.BASE_URL+customer.getPhoto(), customerImageIV1);//头像
				ImageLoader.getInstance().displayImage(WebImplement.BASE_URL+customer.getPhoto(), customerImageIV2);//头像
			}
			//设置回复者信息
			User provider = ds.getProvider();
			if(provider!=null){
				providerUserName = provider.getUsername();
				providerAliasTV.setText(provider.getAlias());//昵称
				ImageLoader.getInstance().displayImage(WebImplement.BASE_URL+provider.getPhoto(), providerImageIV);//头像
			}
			//回复的时间
			if(StringUtils.isNotNull(ds.getReplyTime())){
				// Keeps the first 16 characters, so a yyyy-MM-dd HH:mm:ss value becomes yyyy-MM-dd
				// HH:mm; shorter values leave the view unchanged.
				if(ds.getReplyTime().length()>=16){
					String date = ds.getReplyTime().substring(0, 16);
					replyDateTV.setText(date);
				}
			}
			//回复的内容
			replyContentTV.setText(ds.getInterpretation());

			// Locked records show the reply editor and hide both the existing reply and the end
			// button; every other state shows the reply and the end button and hides the editor.
			if(Constant.dreamLocked.equals(ds.getState())){//已锁定
				replyLL.setVisibility(View.GONE);
				replyEditLL.setVisibility(View.VISIBLE);
				dreamEndTV.setVisibility(View.GONE);
			}else{
				replyLL.setVisibility(View.VISIBLE);
				replyEditLL.setVisibility(View.GONE);
				dreamEndTV.setVisibility(View.VISIBLE);
			}
		}
	}

	private void commitLimit(){
		// Keeps the reply button enabled only while the trimmed input is non-empty, so input of
		// spaces alone counts as empty.
		TextWatcher textWatcher = new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Stores the trimmed text for afterTextChanged, which runs after this callback for
				// the same edit.
				temp = s.toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(temp.length()>0){
					replyButtonBT.setBackgroundResource(R.drawable.main_color_button_bg);
					replyButtonBT.setEnabled(true);
				}else{
					replyButtonBT.setBackgroundResource(R.drawable.button_false_bg);
					replyButtonBT.setEnabled(false);
				}
			}

		};
		replyEditET.addTextChangedListener(textWatcher);
	}

	/**
	 * Called from init only for 3.5 voice records. It registers the receiver and wires the seek
	 * bar before starting the service, so a listener is already in place for the service's
	 * broadcasts.
	 */
	private void voiceSet(DreamService ds){
		voiceContentLL.setVisibility(View.VISIBLE);
		//注册广播
		registBrodcast();
		//给进度条设置监听
		setSeekBar();
		//开启服务
		startPlayVoiceService();
		//判断语音文件是否存在
		String fileName = fileExist(ds);
		// When no local copy exists, the file is downloaded in the background into the folder
		// fileExist checks, so a later play can use it; until then the play button streams from
		// the server.
		if(!StringUtils.isNotNull(fileName)){
			new getDreamVoice(WebImplement.BASE_URL+ds.getContent(), 
					FileUtils.getSDPath()+"/"+Constant.warmFile+"/"+Constant.dreamVoice+"/", 
					FileUtils.getFileName(ds.getContent())).start();
		}
	}

	/**
	 * One-shot download worker; it reports nothing back and does nothing when offline.
	 */
	class getDreamVoice extends Thread{
		private String url;
		private String path;
		private String name;
		public getDreamVoice(String url,String path,String name) {
			this.url = url;
			this.path = path;
			this.name = name;
		}
		@Override
		public void run() {
			if(NetUtils.checkNetworkConnection(context)){
				WebClient.downLoadFile(url, path, name);
			}
		}

	}

	//注册广播
	private void registBrodcast(){
		// This field holds the receiver that onDestroy unregisters.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// Listens for the service's status actions, which are separate from the command actions
		// this activity sends.
		filter.addAction(PlayDreamVoiceService.detail_dream_voice_play_prepare);//播放准备 
		filter.addAction(PlayDreamVoiceService.detail_dream_voice_play_audio);//播放事件
		filter.addAction(PlayDreamVoiceService.detail_dream_voice_pause_audio);//暂停事件
		filter.addAction(PlayDreamVoiceService.detail_dream_voice_stop_audio);//停止事件
		filter.addAction(PlayDreamVoiceService.detail_dream_voice_play_finish);//播放完成
		context.registerReceiver(receiver, filter);
	}


	private void setSeekBar(){
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// A setProgress call from MyReceiver also fires this callback, with fromUser
				// false, so only user drags send a seek command to the service.
				if(fromUser){//如果是手动改变进度条
					Intent intent = new Intent();
					intent.setAction(PlayDreamVoiceService.dream_voice_seek_to);//设置事件
					intent.putExtra("progress", seekBar.getProgress());
					context.sendBroadcast(intent);
					// The progress value is wrapped in a Date, which reads it as milliseconds
					// since the epoch, and shown as minutes and seconds.
					currentTimeTV.setText(DateUtils.parseString(new Date(seekBar.getProgress()), "mm:ss"));
				}
			}
		});
	}

	/**
	 * Tells the running service, by broadcast, to play the given local path or URL; the UI changes
	 * only when the service's status broadcasts arrive.
	 */
	private void play(String path){
		Intent intent = new Intent();
		intent.setAction(PlayDreamVoiceService.dream_voice_play_audio);//设置事件
		intent.putExtra("path", path);
		context.sendBroadcast(intent);
	}

	private void pause(){
		Intent intent = new Intent();
		intent.setAction(PlayDreamVoiceService.dream_voice_pause_audio);//设置事件
		context.sendBroadcast(intent);
	}

	//返回文件名，有返回有，没有返回null
	private String fileExist(DreamService ds){
		// The local name comes from the same content path used for the download, so the download
		// and this check refer to the same file.
		String fileName = FileUtils.getFileName(ds.getContent());
		if(FileUtils.fileIsExit(FileUtils.getSDPath()+"/"+Constant.warmFile+"/"+Constant.dreamVoice+"/"+fileName)){
			return fileName;
		}
		return null;
	}

	//开启播放服务
	private void startPlayVoiceService(){
		Intent intent = new Intent(context,PlayDreamVoiceService.class);
		// Starts the service in non-audition mode; the service reads this extra.
		intent.putExtra("isAudition", false);//是否为试听
		context.startService(intent);
	}
	//结束播放服务
	private void stopPlayVoiceService(){
		Intent intent = new Intent(context,PlayDreamVoiceService.class);
		context.stopService(intent);
	}

	/**
	 * Applies the service's status broadcasts to the player views; as a dynamically registered
	 * receiver it runs on the main thread.
	 */
	private class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(PlayDreamVoiceService.detail_dream_voice_play_prepare.equals(intent.getAction())){
				//准备中
				playImage.setEnabled(false);
				seekBar.setEnabled(false);
				playImage.setImageResource(R.drawable.voice_pedding_img);
			}else if(PlayDreamVoiceService.detail_dream_voice_play_audio.equals(intent.getAction())){
				playImage.setEnabled(true);
				seekBar.setEnabled(true);
				isPlaying = true;
				//设置播放按钮
				playImage.setImageResource(R.drawable.voice_pause_img);
				//设置总时间
				seekBar.setMax(intent.getIntExtra("duration", 0));
				currentTimeTV.setText(DateUtils.parseString(new Date(intent.getIntExtra("current", 0)), "mm:ss"));
				durationTimeTV.setText(DateUtils.parseString(new Date(intent.getIntExtra("duration", 0)), "mm:ss"));
				//设置播放进度
				seekBar.setProgress(intent.getIntExtra("current", 0));
			}else if(PlayDreamVoiceService.detail_dream_voice_pause_audio.equals(intent.getAction())){
				isPlaying = false;
				playImage.setImageResource(R.drawable.voice_play_img);
			}else if(PlayDreamVoiceService.detail_dream_voice_stop_audio.equals(intent.getAction())){
				isPlaying = false;
				playImage.setImageResource(R.drawable.voice_play_img);
				seekBar.setProgress(0);
				// Stop clears both times, while the finish branch below keeps the duration on
				// screen.
				currentTimeTV.setText("00:00");
				durationTimeTV.setText("00:00");
			}else if(PlayDreamVoiceService.detail_dream_voice_play_finish.equals(intent.getAction())){
				isPlaying = false;
				playImage.setImageResource(R.drawable.voice_play_img);
				seekBar.setProgress(0);
				currentTimeTV.setText("00:00");
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.customer_image_iv1://提问者头像
			AppUtils.goToHomeActivity(context, customerUserName);
			break;
		case R.id.customer_image_iv2://提问者头像
			AppUtils.goToHomeActivity(context, customerUserName);
			break;
		case R.id.provider_image_iv://回复者头像
			AppUtils.goToHomeActivity(context, providerUserName);
			break;
		case R.id.evaluate_tv://评价按钮
			Intent i = new Intent(context,EvaluateDetailActivity.class);
			i.putExtra("serviceType", "dream");
			if(dr!=null&&dr.getDreamService()!=null){
				Bundle bundle = new Bundle();
				bundle.putSerializable("ds", dr.getDreamService());
				i.putExtra("bundle", bundle);
			}
			startActivity(i);
			break;
		case R.id.reply_button_bt:
			// The trimmed input is checked again here rather than relying only on the button state
			// set by the watcher.
			replyStr = replyEditET.getText().toString().trim();
			if(!StringUtils.isNotNull(replyStr)){
				StringUtils.makeText(context, context.getResources().getString(R.string.reply_content_null));
				return ;
			}
			// The reply is written into the fetched record itself, which replyDreamRunnable then
			// sends whole.
			dr.getDreamService().setInterpretation(replyStr);//设置回复内容
			final ReplyDreamDialog replyDialog = new ReplyDreamDialog(context, context.getResources().getString(R.string.reply_dream_porin), R.style.shareDialog);
			replyDialog.show();
			// The post is sent only when the dialog closes with isOk true; closing it any other
			// way keeps the text in the record without sending it.
			replyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(replyDialog.isOk()){
						p.show();
						new Thread(replyDreamRunnable).start();
					}
				}
			});
			break;
		case R.id.play_img://播放音频
			// Uses the local file when it exists, else the server URL, and chooses play or pause
			// from the last isPlaying value the service reported.
			if(dr!=null&&dr.getDreamService()!=null){
				String fileName = fileExist(dr.getDreamService());
				String path;
				if(StringUtils.isNotNull(fileName)){//文件存在，播放本地
					path = FileUtils.getSDPath()+"/"+Constant.warmFile+"/"+Constant.dreamVoice+"/"+fileName;
				}else{//文件不存在，播放网络文件
					path = WebImplement.BASE_URL+dr.getDreamService().getContent();
				}
				//播放暂停处理
				if(!isPlaying){//如果没有播放，则播放
					play(path);
				}else{
					pause();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on a worker thread. The success message is sent even when the call returns null, and
	 * the Handler then shows the error.
	 */
	Runnable getDreamDetailRunnable = new Runnable() {
		@Override
		public void run() {
			if(NetUtils.checkNetworkConnection(context)){
				dr = WarmApplication.webInterface.getDreamDetail(dreamId);
				handler.sendEmptyMessage(getDreamDetailSuccess);
			}else{
				handler.sendEmptyMessage(200);
			}
		}
	};

	Runnable replyDreamRunnable = new Runnable() {
		@Override
		public void run() {
			if(NetUtils.checkNetworkConnection(context)){
				// Sends the whole record with its new interpretation and passes the string result
				// to the Handler as msg.obj.
				String result = WarmApplication.webInterface.provideDream(dr);
				Message msg = new Message();
				msg.what = replyDreamSuccess;
				msg.obj = result;
				handler.sendMessage(msg);
			}else{
				handler.sendEmptyMessage(200);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause to mark the analytics session.
		MobclickAgent.onResume(context);//友盟统计
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);//友盟统计
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the player service and unregisters the receiver. The catch absorbs any exception
		// from either call, so teardown goes on even when the voice path never registered the
		// receiver.
		try{
			stopPlayVoiceService();
			unregisterReceiver(receiver);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
