/*
 * Shows one dream record that is fetched by the "id" extra. onCreate binds every view, then shows
 * a progress dialog and starts a worker thread when the id is nonzero. The worker stores the
 * result in dr and posts a message, and the handler fills the views on the main thread. The
 * service state decides whether the provider, reply and review areas show, and the items' sequence
 * numbers decide which answer view each item fills. isEvaluate swaps the title, hides the
 * interpretation and the eighth answer, and suppresses the review button. onClick covers
 * navigation, sharing and the review screen, and onActivityResult hides the review area when that
 * screen returns data.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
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

/**
 * 梦详情界面
 *
 */
public class DreamDetailActivity extends Activity implements View.OnClickListener{
	private Context context;
	private LinearLayout backLL;//返回按钮
	private LinearLayout shareLL;
	private TextView centerTitle;//title
	
	private ImageView providerImage1;//provider大Logo
	private ImageView providerImage2;//provider小的额头像
	private TextView providerName1;
	private TextView providerName2;
	private TextView providerTitle1;
	private TextView providerTitle2;
	private LinearLayout evaluateLL;//点评的区域
	private Button evaluateButton;//点评按钮
	private ImageView closeImage;//关闭按钮
	
	private TextView customerInfo;//customer信息
	private TextView answer1;//第一题
	private TextView answer2;
	private TextView answer3;
	private TextView answer4;
	private TextView answer5;
	private TextView answer61;
	private TextView answer62;
	private TextView answer63;
	private TextView answer7;
	private TextView answer8;
	private TextView answer9;
	private TextView answer10;
	private LinearLayout replyLL;//回复内容
	private TextView replyContent;//回复具体的内容
	private LinearLayout providerRL;//providerRL
	private FrameLayout noReplyFL;//还未有人点评
	private LinearLayout question5LL;//第四题回答为是时显示的区域
	
	private CustomProgressDialog p;
	/**
	 * Message code for a completed fetch. The no-network case uses the literal 200.
	 */
	private final int success = 1;
	private Intent intent;
	/**
	 * Written by the worker thread and read by the handler and by onClick. It stays null until the
	 * fetch finishes, which is why the click cases test it.
	 */
	private DreamRecord dr;
	/**
	 * Defaults to 0 when the extra is missing. In that case nothing is fetched and the views keep
	 * their layout contents.
	 */
	private int id;//梦的id
	/**
	 * When true, the dream belongs to someone else, so the interpretation and eighth answer are
	 * masked and no review button appears.
	 */
	private boolean isEvaluate;//是否是点评的梦
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		p = AppUtils.createDialog(context);
		setContentView(R.layout.dream_detail);
		backLL = (LinearLayout)findViewById(R.id.back_ll);
		shareLL = (LinearLayout)findViewById(R.id.share_LL);
		centerTitle = (TextView)findViewById(R.id.center_title);
		backLL.setOnClickListener(this);
		
		providerImage1 = (ImageView)findViewById(R.id.provider_img1);
		providerImage2 = (ImageView)findViewById(R.id.provider_img2);
		providerName1 = (TextView)findViewById(R.id.provider_name1);
		providerName2 = (TextView)findViewById(R.id.provider_name2);
		providerTitle1 = (TextView)findViewById(R.id.provider_title1);
		providerTitle2 = (TextView)findViewById(R.id.provider_title2);
		evaluateLL = (LinearLayout)findViewById(R.id.evaluate_ll);
		evaluateButton = (Button)findViewById(R.id.evaluate_button);
		closeImage = (ImageView)findViewById(R.id.close_img);
		
		customerInfo = (TextView)findViewById(R.id.customer_info);
		answer1 = (TextView)findViewById(R.id.answer1);
		answer2 = (TextView)findViewById(R.id.answer2);
		answer3 = (TextView)findViewById(R.id.answer3);
		answer4 = (TextView)findViewById(R.id.answer4);
		answer5 = (TextView)findViewById(R.id.answer5);
		answer61 = (TextView)findViewById(R.id.answer6_1);
		answer62 = (TextView)findViewById(R.id.answer6_2);
		answer63 = (TextView)findViewById(R.id.answer6_3);
		answer7 = (TextView)findViewById(R.id.answer7);
		answer8 = (TextView)findViewById(R.id.answer8);
		answer9 = (TextView)findViewById(R.id.answer9);
		answer10 = (TextView)findViewById(R.id.answer10);
		replyLL = (LinearLayout)findViewById(R.id.reply_ll);
		replyContent = (TextView)findViewById(R.id.reply_content);
		providerRL = (LinearLayout)findViewById(R.id.provider_rl);
		noReplyFL = (FrameLayout)findViewById(R.id.no_reply_fl);
		question5LL = (LinearLayout)findViewById(R.id.question5_ll);
		
		intent = getIntent();
		id = intent.getIntExtra("id", 0);
		isEvaluate = intent.getBooleanExtra("isEvaluate", false);
		// The dialog is shown before the thread starts. Both handler cases dismiss it.
		if(id!=0) {//如果id为0，不需要加载
			p.show();
			new Thread(runnable).start();
		}
		
		shareLL.setOnClickListener(this);
		providerImage1.setOnClickListener(this);
		providerImage2.setOnClickListener(this);
		
		if(isEvaluate) {
			centerTitle.setText(getResources().getString(R.string.other_dream));
		} else {
			centerTitle.setText(getResources().getString(R.string.my_dream));
		}
		
	}

	/**
	 * 请求网络的工作线程
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				// The field is assigned before the message is sent, so the handler always sees the
				// fetched value, which may be null.
				dr = WarmApplication.webInterface.getDreamDetail(id);
				handler.sendEmptyMessage(success);
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	};
	/**
	 * 接受工作线程消息更新UI的Handler方法
	 */
	Handler handler = new Handler() {
		// The Handler is created during field initialization on the main thread, so this code runs
		// on the UI thread and may touch views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200://没有网络
				p.dismiss();
				StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
				break;
			case success:
				p.dismiss();
				if(dr != null) {
					if(dr.getDreamService().getState().equals(Constant.dreamDeleted)) {//如果已经删除了
						// This skips showing a dialog on an activity that is already closing.
						// Dismissing the dialog finishes the activity.
						if(!isFinishing()) {
							//如果没有完成,显示一个弹框，梦已经不存在了
							Dialog dialog = new AlertMessageDialog(context, R.style.shareDialog,
									context.getResources().getString(R.string.dream_not_exits),null);
							dialog.show();
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		
								@Override
								public void onDismiss(DialogInterface dialog) {
									finish();
								}
							});
						}
					} else if(dr.getDreamService().getState().equals(Constant.dreamPaid)||
							dr.getDreamService().getState().equals(Constant.dreamLocked)) {//如果未点评
						//不显示provider的头像
						providerRL.setVisibility(View.GONE);
						//显示还未有人点评
						noReplyFL.setVisibility(View.VISIBLE);
						// The close button is wired only in this branch, because only here is the
						// "no reply yet" frame made visible.
						closeImage.setOnClickListener(DreamDetailActivity.this);
						//隐藏回复的框
						replyLL.setVisibility(View.GONE);
					} else {
						//显示providerRL
						providerRL.setVisibility(View.VISIBLE);
						// The provider photo path is appended to WebImplement.BASE_URL. Both the
						// large and small avatar show the same image, name and title.
						if(dr.getDreamService() != null && dr.getDreamService().getProvider() != null) {
							ImageLoader.getInstance().displayImage(WebImplement.BASE_URL 
									+ dr.getDreamService().getProvider().getPhoto(), providerImage1);
							ImageLoader.getInstance().displayImage(WebImplement.BASE_URL 
									+ dr.getDreamService().getProvider().getPhoto(), providerImage2);
							providerName1.setText(dr.getDreamService().getProvider().getAlias());
							providerName2.setText(dr.getDreamService().getProvider().getAlias());
							providerTitle1.setText(dr.getDreamService().getProvider().getTitle());
							providerTitle2.setText(dr.getDreamService().getProvider().getTitle());
							if(isEvaluate) {
								// Viewers of another person's dream get a fixed centered notice
								// instead of the interpretation text.
								replyContent.setText(context.getResources().getString(R.string.dream_content_no_visibile2));
								replyContent.setGravity(Gravity.CENTER);
							} else {
								replyContent.setText(dr.getDreamService().getInterpretation());
							}
						}
						//虽然已经有人点评了，但是还是需要判断是否已经点评过了
						noReplyFL.setVisibility(View.GONE);//不显示未有人点评的
						replyLL.setVisibility(View.VISIBLE);//显示回复的框
						// A commented dream never shows the review button. Otherwise the button
						// shows only for the owner.
						if(dr.getDreamService().getState().equals(Constant.dreamCommented)) {//已经点评过了
							evaluateLL.setVisibility(View.GONE);//不显示点评的按钮
						} else {
							if(isEvaluate) {//如果只是别人点评过
								//不显示点评的按钮
								evaluateLL.setVisibility(View.GONE);
							} else {
								//显示点评的按钮
								evaluateLL.setVisibility(View.VISIBLE);
								// The cast works because context is this activity, which
								// implements View.OnClickListener.
								evaluateButton.setOnClickListener((View.OnClickListener) context);
							}
							
						}
						
					}
					// The gender stays empty when the sex is null. Any value other than "M" shows
					// the women string.
					String gender = "";//性别
					if(dr.getDreamService() != null && dr.getDreamService().getCustomer() != null 
							&& dr.getDreamService().getCustomer().getSex() != null) {
						if(dr.getDreamService().getCustomer().getSex().equals("M")) {
							gender = context.getResources().getString(R.string.man);
						} else {
							gender = context.getResources().getString(R.string.women);
						}
					}
					
					// The text is built as prefix + gender + "," + age, plus "," + userType when a
					// user type is present. For example, a 30-year-old man with no type gives
					// prefix, then the man string, then ",30". Without a customer the text is left
					// unchanged.
					if(dr.getDreamService() != null && dr.getDreamService().getCustomer() != null 
							&& StringUtils.isNotNull(dr.getDreamService().getCustomer().getUserType())) {
						customerInfo.setText(context.getResources().getString(R.string.dream_owner) 
								+ gender + "," + dr.getDreamService().getCustomer().getAge() 
								+ "," + dr.getDreamService().getCustomer().getUserType());
					} else if(dr.getDreamService() != null && dr.getDreamService().getCustomer() != null) {
						customerInfo.setText(context.getResources().getString(R.string.dream_owner) 
								+ gender + "," + dr.getDreamService().getCustomer().getAge());
					}
					// Item mastSeq n fills answer view n+1 for sequences 1 to 3 and 5 to 8.
					// Sequence 4 is split by subSeq: 0 fills answer5, and 1 to 3 fill answer6_1 to
					// answer6_3. For example, mastSeq 4 with subSeq 2 writes answer62. Empty
					// content leaves the view as it was.
					answer1.setText(dr.getDreamService().getContent());
					for(DreamItem di : dr.getDreamService().getItems()) {
						if(di.getMastSeq() == 1) {//第一题
		                    if(StringUtils.isNotNull(di.getContent())) {
		                        answer2.setText(di.getContent());
		                    }
						} else if(di.getMastSeq() == 2) {//第二题
		                    if(StringUtils.isNotNull(di.getContent())) {
		                        answer3.setText(di.getContent());
		                    }
						} else if(di.getMastSeq() == 3) {//第三题
		                    if(StringUtils.isNotNull(di.getContent())) {
		                    	answer4.setText(di.getContent());
		                    }
						} else if(di.getMastSeq() == 4 && di.getSubSeq() == 0) {//第四题
		                    if(StringUtils.isNotNull(di.getContent())) {
		                        answer5.setText(di.getContent());
		                    }
		                    // The content must equal the R.string.yes text exactly. Any other
		                    // content, including null, hides the sub-question area.
		                    if(context.getResources().getString(R.string.yes).equals(di.getContent())) {//如果第四题是是
		                    	question5LL.setVisibility(View.VISIBLE);
		                    } else 
		                    	question5LL.setVisibility(View.GONE);
						} else if(di.getMastSeq() == 4  && di.getSubSeq() == 1) {//第四题
							if(StringUtils.isNotNull(di.getContent())) {
								answer61.setText(di.getContent());
							}	
						} else if(di.getMastSeq() == 4  && di.getSubSeq() == 2) {//第四题
							if(StringUtils.isNotNull(di.getContent())) {
								answer62.setText(di.getContent());
							}	
						} else if(di.getMastSeq() == 4  && di.getSubSeq() == 3) {//第四题
							if(StringUtils.isNotNull(di.getContent())) {
								answer63.setText(di.getContent());
							}
						} else if(di.getMastSeq() == 5) {//第五题
	                    	if(StringUtils.isNotNull(di.getContent())) {
	                    		answer7.setText(di.getContent());
	                        }
		                } else if(di.getMastSeq() == 6) {//第六题
	                    	if(StringUtils.isNotNull(di.getContent())){
	                    		answer8.setText(di.getContent());
	                        }
		                } else if(di.getMastSeq() == 7) {//第七题
	                    	if(StringUtils.isNotNull(di.getContent())){
	                    		answer9.setText(di.getContent());
	                        }
		                } else if(di.getMastSeq() == 8) {//第八题
		                	//如果是点评别人的梦，那么这道题的回复内容是不可见的
		                	if(isEvaluate) {
		                		// The mask replaces the eighth answer even when the item's content
		                		// is empty.
		                		answer10.setText(context.getResources().getString(R.string.dream_content_no_visibile1));
		                	} else {
		                		if(StringUtils.isNotNull(di.getContent())){
		                    		answer10.setText(di.getContent());
		                        }
		                	}
		                }
					}
				} else {
					// Reached when the fetch returned no record.
					StringUtils.makeText(context, context.getResources().getString(R.string.error));
				}
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.provider_img1://provider的大头像
			if(dr != null && dr.getDreamService() != null 
					&& dr.getDreamService().getProvider() != null) {
				// Opens the provider's home page by username. The large avatar and the small
				// avatar behave the same way.
				AppUtils.goToHomeActivity(context, dr.getDreamService().getProvider().getUsername());//到主页
			}
			break;
		case R.id.provider_img2://provider的小头像
			if(dr != null && dr.getDreamService() != null 
					&& dr.getDreamService().getProvider() != null) {
				AppUtils.goToHomeActivity(context, dr.getDreamService().getProvider().getUsername());//到主页
			}
			break;
		case R.id.close_img://点击关闭按钮时
			noReplyFL.setVisibility(View.GONE);//不显示未点评那个框
			break;
		case R.id.evaluate_button://点击点评的按钮
			// Request code 1 is the one onActivityResult checks. The full record travels in the
			// "bundle" extra under "dr".
			Intent intent = new Intent(context, EvaluateActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("dr", dr);
			intent.putExtra("bundle", bundle);
			intent.putExtra("serviceType", "dream");
			((Activity)context).startActivityForResult(intent, 1);
			break;
		case R.id.share_LL:
			if(dr != null) {//分享梦的详情
				// The share screen is started as an activity, with the id passed as a string and
				// shareFlag 3.
				Intent intent1 = new Intent(context, ShareDialog.class);
				intent1.putExtra("id", id + "");
				intent1.putExtra("shareFlag", 3);
				startActivity(intent1);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked. Any non-null data returned for request 1 hides the review
		// area.
		if (requestCode == 1) {
			if(data != null) {
				evaluateLL.setVisibility(View.GONE);
			}
		}
	}
}
