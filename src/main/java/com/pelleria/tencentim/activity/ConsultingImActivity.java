/*
 * Runs a one-to-one consulting chat: onCreate reads the peer name, role flag and ConsultingService
 * from the Intent, binds views, hooks listeners into the NuanImSdk and AgoraVoiceSdk singletons
 * and starts paging history from WebImplement. Worker threads report back through handler or
 * recommendHanlder, which change list, recommendList, cs and the views on the main thread.
 * Outgoing text, image, recommendation and system messages pass through ifTimeSendTimeMsg and
 * share sendListener, which appends each sent ChatLog to list. The top bar's buttons follow
 * cs.getState() through initServiceStatus, which runs again whenever cs is fetched anew.
 */
package com.pelleria.tencentim.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelleria.lib.util.DateUtils;
import com.pelleria.lib.util.NetUtils;
import com.pelleria.lib.util.PermissionUitls;
import com.pelleria.lib.util.StringUtils;
import com.pelleria.lib.util.entity.chatlog.ChatLog;
import com.pelleria.lib.util.entity.consultant.ConsultingRecord;
import com.pelleria.lib.util.entity.consultant.ConsultingService;
import com.pelleria.tencentim.Constant;
import com.pelleria.tencentim.R;
import com.pelleria.tencentim.WLOG;
import com.pelleria.tencentim.adapter.ConsultingImAdapter;
import com.pelleria.tencentim.adapter.ConsultingRecommendAdapter;
import com.pelleria.tencentim.common.HttpResult;
import com.pelleria.tencentim.common.WebImplement;
import com.pelleria.tencentim.dialog.ConfirmMessageDialog;
import com.pelleria.tencentim.dialog.EvaluateDialog;
import com.pelleria.tencentim.entity.ConsultantRecommend;
import com.pelleria.tencentim.entity.Course;
import com.pelleria.tencentim.entity.ImCustomMsg;
import com.pelleria.tencentim.entity.ImSystemMsg;
import com.pelleria.tencentim.entity.TestD;
import com.pelleria.tencentim.init.WarmIm;
import com.pelleria.tencentim.sdk.AgoraVoiceSdk;
import com.pelleria.tencentim.sdk.AudioSdk;
import com.pelleria.tencentim.sdk.ImSdk.ImSdkListener;
import com.pelleria.tencentim.sdk.ImSdk.ImSendMsgListener;
import com.pelleria.tencentim.sdk.NuanImSdk;
import com.pelleria.tencentim.services.BookTimeCountDownService;
import com.pelleria.tencentim.services.CallTimeCountDownService;
import com.pelleria.tencentim.services.PlayConsultVoiceService;
import com.pelleria.tencentim.util.LogUtil;
import com.pelleria.tencentim.wight.PasteEditText;
import com.pelleria.tencentim.wight.SendImageDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 咨询Im的Activity
 */
public class ConsultingImActivity extends Activity{
    /**
     * Set by initVideo to 1 for a consultant and 2 otherwise, then passed to audioSdk.initSdk when
     * a voice key arrives; being static, the most recently created chat screen decides it for the
     * whole process.
     */
    public static int uid=0;
	/**
	 * Filled from the "toUsername" extra in onCreate, copied into toUsername by initIm, and set
	 * back to null in onDestroy.
	 */
	public static String toUser;//接收方名字
    /**
     * Set to true once initIm has registered sdkListener with imSdk; nothing in this class sets it
     * back to false.
     */
    public static boolean isAddActivityLis=false;

	public static final String COPY_IMAGE = "EASEMOBIMG";
	public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
	private PasteEditText et_sendmessage;
	private EditText etRecomSearch;
	private Button btnRecomSearchCancel;
	private ListView lvRecomSearchList;
	private LinearLayout llRecomSearchLayout,back_ll;
	private LinearLayout llConsultantMore;
	private ImageView ivMoreImage;
	private LinearLayout llEditText;
	private Button btn_send,add_image;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView lvImList;
	private ConsultingImAdapter adapter;
	/**
	 * Backing list of adapter, oldest entry first: history pages are inserted at index 0 by
	 * getAdapterData, while live and sent messages are appended at the end by sdkListener and
	 * sendListener.
	 */
	private List<ChatLog> list=new ArrayList<ChatLog>();
	private String toUsername,sendPhoto,toPhoto;
	/**
	 * Counts history pages already requested; getChatLogRunnable pre-increments it, so the first
	 * request asks for page 1, and decrements it again when the request fails so the same page is
	 * retried.
	 */
	private Integer pageNum=0;   //初始页数为1
	private final Integer pageSize=30;//每页大小
	private NuanImSdk imSdk;
	private InputMethodManager imm;
	private AudioSdk audioSdk;

	private boolean isLoading=false;
	/**
	 * Cleared when a history page comes back null or empty; after that a pull-to-refresh only
	 * shows the no-more-data toast.
	 */
	private boolean hasLoadData=true;
	private TextView tvServiceState;
	/**
	 * Fixed when the activity object is built and sent unchanged with every page request, so all
	 * pages of this session share one reference time.
	 */
	private long messageTime=System.currentTimeMillis();//第一条消息拉取时间
	private boolean isConsultant=false;
    private ConsultingService cs;
    /**
     * Zero until the first message is received or reported sent; ifTimeSendTimeMsg measures the
     * five-minute gap from this value.
     */
    private long lastMsgTime=0;//上一条消息发送时间

    /**
     * Set with toCalltime when the user confirms the call dialog; onResume reads and clears both
     * to decide whether to post a call-ended notice.
     */
    private boolean isToCall =false;
    private long toCalltime=0;

    private List<ConsultingRecommendAdapter.ConsultingRecommend> recommendList;
    private ConsultingRecommendAdapter recommendAdapter;

    //编辑框的父容器
    private RelativeLayout edittext_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consulting_im_activity);
		toUser=getIntent().getStringExtra("toUsername");
		isConsultant=getIntent().getBooleanExtra("isConsultant", false);
		cs=(ConsultingService) getIntent().getSerializableExtra("cs");
        String doOpen=getIntent().getStringExtra("doOpen");
		swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.chat_swipe_layout);
		lvImList=(ListView)findViewById(R.id.lvImList);
		llEditText=(LinearLayout)findViewById(R.id.llEditText);
		edittext_layout=(RelativeLayout)findViewById(R.id.edittext_layout);
		et_sendmessage=(PasteEditText)findViewById(R.id.et_sendmessage);
		btn_send=(Button)findViewById(R.id.btn_send);
		add_image=(Button)findViewById(R.id.add_image);
		tvServiceState=(TextView)findViewById(R.id.tvServiceState);
		back_ll=(LinearLayout)findViewById(R.id.back_ll);
		//从Im初始化中获取管理者
		imSdk=NuanImSdk.getInstance();
		audioSdk=AgoraVoiceSdk.getInstance();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 

		// initRecommend and initTop bind the views used by every later step, and initTop also
		// applies the role-based visibility, so both run before the username check can end the
		// activity.
		initRecommend();
		initTop();
		initWidth();
		// Without a local username nothing else is set up; the return stops the SDK and adapter
		// setup from running after finish().
		if(WarmIm.username==null){
			Toast.makeText(this, "初始化错误!当前用户用户名不存在!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Must run before initAdapter, which hands sendPhoto and toPhoto to the adapter at
		// construction.
		getUserData();
		// Sets toUsername, which initAdapter and every history request use as the peer.
		initIm();
        initVideo();
		initAdapter();
		initRecommendAdapter();
		initClick();
		initRecommendClick();
		initTopClick();
		// Reads cs.getState(), so this step relies on the "cs" extra being present.
		initServiceStatus();//初始化底部状态，根据参数进行隐藏显示
        doOpen(doOpen);

	}
	
	public void listBorder(){
		swipeRefreshLayout.setBackgroundResource(R.drawable.imbg);
	}

    /**
     * 根据传入的参数打开对应弹框
     */
    private void doOpen(String doOpen){
        // Only the exact value "evaluate" opens the evaluation dialog; a null or any other value
        // does nothing.
        if(doOpen!=null&&doOpen.equals("evaluate")){
            showEvaluateDialog(cs);
        }
    }
	
	/**
     * 初始化发送人和接收人信息
     */
	private void getUserData() {
		// Picks the local side by comparing WarmIm.username with the customer's username: on a
		// match the customer photo is ours and the provider photo is the peer's, otherwise the
		// reverse. With cs null both photos stay null.
		if(cs!=null){
	    	if(WarmIm.username.equals(cs.getCustomer().getUsername())){
	    		sendPhoto=cs.getCustomer().getPhoto();
	    		toPhoto=cs.getProvider().getPhoto();
	    	}else{
	    		sendPhoto=cs.getProvider().getPhoto();
	    		toPhoto=cs.getCustomer().getPhoto();
	    	}
		}
	}

	/**
	 * 初始化适配器
	 */
	private void initAdapter() {
		// The adapter is given list itself, so any later change to list shows once
		// notifyDataSetChanged is called.
		adapter=new ConsultingImAdapter(this, list, sendPhoto, toPhoto, WarmIm.username, toUsername,isConsultant);
		lvImList.setAdapter(adapter);
		// Loads the first history page off the main thread; the result comes back through handler
		// as GET_CHATLOG_SUCCESS or ERROR.
		new Thread(getChatLogRunnable).start();
	}

    /**
     * 初始化IM
     */
    private void initIm(){
        // A missing peer name finishes the activity; sdkListener is registered before
        // imSdk.initSdk is called with the peer.
        toUsername=toUser;
        imSdk.setActivityListener(sdkListener);
        if(toUsername==null){
            finish();
        }
        imSdk.initSdk(toUsername);
        isAddActivityLis=true;
	}

    /**
     * 初始化视频
     */
    private void initVideo() {
        // The value stored in the static uid is sent later with the voice key in the
        // GET_VIDEO_KEY_SUCCESS branch of handler.
        if(isConsultant){
            uid=1;
        }else{
            uid=2;
        }
        // The invitation's channel string is parsed as an integer service id and the record is
        // fetched on a worker thread; myUsername is not declared in this class, so it comes from
        // AudioSdk.InviteListener. A non-numeric channel makes parseInt throw
        // NumberFormatException.
        audioSdk.setInviteListener(new AudioSdk.InviteListener(WarmIm.username,isConsultant) {
            @Override
            public void onInviteReceived(String channel) {
                new GetConsultingRecordThread(Integer.parseInt(channel),false,myUsername,isConsultant).start();
            }
        });
        //删除过大的语音日志
        LogUtil.ifVoiceSizeDeleteLog(1024*50L);
        LogUtil.writeVoiceLog("进入咨询页面 initVideo");
    }


	
	private void initClick(){
		// The send button is visible only while the box has text; the box is cleared right after
		// the text is handed to imSdk, before sendListener reports the outcome.
		btn_send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//调用act的发消息
	            String content = et_sendmessage.getText().toString();
	            ifTimeSendTimeMsg();
	            imSdk.sendTextMsg(content,sendListener,isConsultant);
	            et_sendmessage.setText("");
	            
			}
		});
		// Shows the input row together with the extra panel that holds the image button.
		add_image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMoreLayout();
			}
		});
		
		back_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
     * 前往语音界面
     */
    private void goToCallActivity() {
    	// Without microphone permission the permission dialog is shown instead; otherwise
    	// CallActivity starts as the caller, with all extras packed in one Bundle under the key
    	// "bundle".
    	if(!checkVoicePermission()){
    		return;
    	}
        Intent intent=new Intent(this,CallActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("cs",cs);
        bundle.putBoolean("isCaller",true);
        bundle.putBoolean("isConsultant",isConsultant);
        bundle.putString("toUsername",toUsername);
        intent.putExtra("bundle",bundle);
        startActivity(intent);

    }

    /**
     * 检查麦克风权限，没有权限时弹框提示去设置
     */
    private boolean checkVoicePermission(){
        // The dialog is built once and reused. Whenever permission is missing this returns false
        // at once; the user's choice only takes effect when the dialog is dismissed, opening the
        // permission settings on OK or showing a toast on cancel.
        if(PermissionUitls.checkVoicePermission()){
            return true;
        }
        if(confirmDialog==null){
            confirmDialog=new ConfirmMessageDialog(this, R.style.shareDialog,
                    "无法获取到麦克风/录音权限,或当前麦克风被占用!\n请您检查示例应用麦克风权限并确定当前无其他程序使用麦克风!",
                    "去设置","取消");
            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(confirmDialog.isOk()){
                        PermissionUitls.toPermissionActivity(ConsultingImActivity.this);
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ConsultingImActivity.this,"不设置麦克风权限,无法使用语音功能~",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
        // Shown only if not already on screen; setCancelable(false) stops the back key and outside
        // touches from dismissing it.
        if(!confirmDialog.isShowing()){
            confirmDialog.show();
            confirmDialog.setCancelable(false);
        }
        return false;
    }
    

    
    /**
     * 发送系统消息
     */
    private void sendCallMsg(boolean isToCall){
        //系统消息，咨询开始 或者通话建立
        String conStartTip="小安提醒：已接通电话";
        // Both notices are the same two sentences; the flag only decides which goes to the
        // provider slot and which to the customer slot.
        String conEndTip="小安提醒：已开始电话拨打";
        // The handler passes con.isConsultant() here, so the consultant side and the user side end
        // up with the two texts swapped.
        if(!isToCall){
        	conStartTip="小安提醒：已开始电话拨打";
        	conEndTip="小安提醒：已接通电话";
        }
        sendSystemMsg(conStartTip, conEndTip);
    }

	/**
	 * 发送系统提示消息，根据身份发送不同提示，参数为哪个角色
	 * @param conStartTip
	 * @param conEndTip
	 */
	private void sendSystemMsg(String conStartTip, String conEndTip) {
		// Wraps an ImSystemMsg carrying one text for the provider and one for the customer as the
		// JSON body of an ImCustomMsg of type "system". sendTimeMsg runs first unconditionally,
		// then ifTimeSendTimeMsg, which adds a second stamp if lastMsgTime is still 0 or over five
		// minutes old at that point.
		String sysMsg;
		sendTimeMsg();
		
		ImSystemMsg sysTip=new ImSystemMsg();
		sysTip.setProvider(conStartTip);
		sysTip.setCustomer(conEndTip);
		ImCustomMsg customMsg=new ImCustomMsg();
		customMsg.setType("system");
		customMsg.setBody(JSON.toJSONString(sysTip));
		sysMsg=JSON.toJSONString(customMsg);
		ifTimeSendTimeMsg();
		imSdk.sendCustomMsg(sysMsg,sendListener);
	}

	/**
	 * Returning to the screen checks the forced-offline flag, settles any pending call notice and
	 * fetches a fresh voice key each time.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        if(WarmIm.forceOffline){
        	checkForceOffline();
        }
        
        // The pending-call flag is always cleared here; the call-ended notice is sent only when
        // more than 1000*10 = 10,000 ms passed since the call was confirmed. Confirming at t and
        // returning at t+8 s sends nothing; returning at t+15 s sends it.
        if(isToCall){
            if(toCalltime!=0){
                if(System.currentTimeMillis()-toCalltime>1000*10){
                    WLOG.d("语音通话结束");
                    isToCall=false;
                    sendSystemMsg("小安提醒:语音通话已经结束", "小安提醒:语音通话已经结束");
                }else{
                    isToCall=false;
                }
            }else{
                isToCall=false;
            }
        }
        // Runs on a worker thread; with a network the key returns through handler, which
        // initializes audioSdk with it.
        new Thread(getKeyRunnable).start();
    }

	
	
	
	
	/**
	 * Clears the static peer name and, when cs is present, uploads the voice log under the service
	 * id with the tag "consulting".
	 */
	@Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(Constant.TAG,"onDestroy");
        toUser=null;
        LogUtil.writeVoiceLog("咨询页面关闭:onDestroy:上传日志 \n------------------------------------------------------");
        if(cs!=null){
            LogUtil.uploadVoiceLog(cs.getId(),"consulting");
        }

    }
	
    /**
     * 提示账号被抢登的对话框
     */
    private ConfirmMessageDialog forceOfflineDialog;

    /**
     * 重新登陆
     */
    private void reloginSDK() {
    }

    /**
     * 显示下线弹框
     */
    private void checkForceOffline() {
    	// The dialog is built once and reused across resumes; OK calls reloginSDK and keeps the
    	// screen open, cancel finishes the activity.
    	if(forceOfflineDialog==null){
    		forceOfflineDialog=new ConfirmMessageDialog(this, R.style.shareDialog, "您已经在其他设备登录咨询通信模块,如需继续使用请重新登录!","重新登录","取消");

            forceOfflineDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(forceOfflineDialog.isOk()){
                        reloginSDK();
                    }else{
                        finish();
                    }
                }
            });
    	}


        if(!forceOfflineDialog.isShowing()){
            forceOfflineDialog.show();
            forceOfflineDialog.setCancelable(false);
        }

    }



    /**
     * Request code used to match the SendImageDialog result in onActivityResult.
     */
    public static final int REQUEST_SEND_IMAGE=8;

    /**
     * 打开发送图片的Dialog
     */
    private void sendImage() {
        Intent sendImageIntent=new Intent(this, SendImageDialog.class);
        startActivityForResult(sendImageIntent, REQUEST_SEND_IMAGE);

    }

    /**
     * Only RESULT_OK for REQUEST_SEND_IMAGE is handled: when the "isCamare" extra is true the
     * "path" extra is sent as a file path, otherwise the "uri" extra is parsed and resolved by
     * sendPicByUri.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if(requestCode == REQUEST_SEND_IMAGE){
            	if(data.getBooleanExtra("isCamare", false)){
            		sendPicture(data.getStringExtra("path"));
	            }else{
	            	sendPicByUri(Uri.parse(data.getStringExtra("uri")));
	            }
            }
        }
    }


    /**
     * 根据图库图片uri发送图片
     *
     * @param selectedImage
     */
    private void sendPicByUri(Uri selectedImage) {
        // A content query on the media DATA column turns the Uri into a file path. A null path, or
        // the literal string "null", shows a centered not-found toast. When the resolver returns
        // no cursor the Uri's own path is tried as a file, and a missing file shows the same
        // toast.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        String st8 = getResources().getString(R.string.cant_find_pictures);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = null;
            if (columnIndex >= 0 && cursor.moveToFirst()) {
                picturePath = cursor.getString(columnIndex);
            }
            cursor.close();

            if (picturePath == null || picturePath.equals("null")) {
                Toast toast = Toast.makeText(this, st8, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            sendPicture(picturePath);
        } else {
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(this, st8, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;

            }
            sendPicture(file.getAbsolutePath());
        }

    }
    

    /**
     * 发送图片消息
     *
     * @param filePath 待发图片的SDCard卡路径
     */
    private void sendPicture(final String filePath) {
        // May send a time stamp first; the upload outcome and the new ChatLog arrive through
        // sendListener.
        ifTimeSendTimeMsg();
        Toast.makeText(this,"正在上传图片...",Toast.LENGTH_SHORT).show();
        imSdk.sendImageMsg(filePath,sendListener);


    }
    
    /**
     * ChatLog重发消息
     *
     * @param log
     */
    public void resendMsg(final ChatLog log) {
        // 重发消息
        if(log!=null && log.getMsgStatus().equals("ERROR")){
	        // Only entries marked "ERROR" are resent. The status is blanked while the resend is in
	        // flight, then set to "SUCCESS" or back to "ERROR"; the entry is already in list, so
	        // notifyAdapter only redraws it and nothing is appended.
	        log.setMsgStatus("");
	        imSdk.resendMsg(log, new ImSendMsgListener() {
				@Override
				public void onSuccess(ChatLog result) {
					lastMsgTime=System.currentTimeMillis();
					log.setMsgStatus("SUCCESS");
				}
				
				@Override
				public void onError(int arg0, String arg1, ChatLog result) {
					Toast.makeText(ConsultingImActivity.this, "重发消息发送失败!code:"+arg0+",desc:"+arg1, Toast.LENGTH_LONG).show();
					log.setMsgStatus("ERROR");
				}
				@Override
				public void notifyAdapter() {
					adapter.notifyDataSetChanged();
				}
			});
        }
    }

	/**
	 * 设置输入框的事件
	 */
    private void initWidth(){
    	// The focus listener does nothing; a tap on the box hides the extra panel, and the text
    	// watcher toggles the send button.
    	et_sendmessage.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
    	et_sendmessage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
               llConsultantMore.setVisibility(View.GONE);
			}
		});
    	   et_sendmessage.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void onTextChanged(CharSequence content, int arg1, int arg2, int arg3) {
				// TextUtils.isEmpty checks length only, so text made of spaces still shows the
				// send button.
				if(!TextUtils.isEmpty(content)){
					btn_send.setVisibility(View.VISIBLE);
				}else{
					btn_send.setVisibility(View.GONE);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {}
		});

        // Sets up pull-to-refresh as part of this step, so it is ready before the first history
        // load starts.
        initSwipeLayout();
    }

    /**
     * 初始化下来刷新控件
     */
    private void initSwipeLayout() {
        //下拉加载数据
        swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.chat_swipe_layout);
        // 设置进度颜色变换
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // After a 500 ms delay on the main thread, an older page is requested only when the list
        // is scrolled to the top, no load is running and more data is expected.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(lvImList.getFirstVisiblePosition()==0&&!isLoading&&hasLoadData){
                            new Thread(getChatLogRunnable).start();
                        }else{
                            // GET_CHATLOG_SUCCESS with no obj stops the spinner; because the
                            // handler treats a null list as an empty page, it also clears
                            // hasLoadData.
                            Toast.makeText(ConsultingImActivity.this, "没有更多数据了~", Toast.LENGTH_SHORT).show();
                            handler.sendEmptyMessage(GET_CHATLOG_SUCCESS);
                        }
                    }
                }, 500);

            }
        });
    }

    /**
     * 加载更多
     */
    private Runnable getChatLogRunnable=new Runnable() {
        @Override
        public void run() {

            // isLoading is cleared on the UI thread once the request has finished, whether it
            // succeeded or not. The swipe listener will not start another load while it is set.
            isLoading=true;
            // Asks for page pageNum+1 of 30 entries between WarmIm.username and toUsername,
            // anchored at messageTime; the call blocks this worker thread.
            final HttpResult<List<ChatLog>> resultMsg= WebImplement.getChatLog(WarmIm.username,
                    toUsername, ++pageNum, pageSize, 0, messageTime);
            // On code 200 the raw page goes to handler; on any other code the page counter is
            // rolled back, the spinner and isLoading are reset on the main thread, and the server
            // text is shown through ERROR, with a generic toast when that text is null.
            if (resultMsg.getCode() == 200) {
                List<ChatLog> resultList = resultMsg.getResult();
                Message msg=new Message();
                msg.what=GET_CHATLOG_SUCCESS;
                msg.obj=resultList;
                handler.sendMessage(msg);
            }else{
                pageNum--;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        isLoading=false;
                    }
                });
                String str=resultMsg.getStr();
                Message msg=new Message();
                msg.obj=str;
                msg.what= ERROR;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * 获取语音登录key
     */
    private Runnable getKeyRunnable=new Runnable() {
        // Without a network nothing is posted, so audioSdk keeps whatever key it had before.
        @Override
        public void run() {
            if (NetUtils.checkNetworkConnection(ConsultingImActivity.this)) {
                String videoKey = WebImplement.getAgoraLoginKey();
                Message msg = new Message();
                msg.what = GET_VIDEO_KEY_SUCCESS;
                msg.obj = videoKey;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Marks each entry as sent and listened, flags our own messages as sent, and inserts each at
     * index 0, which reverses the page and puts it above existing rows: page [m1,m2,m3] on list
     * [x] gives [m3,m2,m1,x]. Non-consultants skip "AgoraVoice" entries.
     */
    private void getAdapterData(List<ChatLog> resultList){
        for(ChatLog cl:resultList){
            cl.setMsgStatus("SUCCESS");
            cl.setListened(true);
            if(cl.getFromUser().equals(WarmIm.username)){
                cl.setSend(true);
            }
            if(!isConsultant&&cl.getType().equals("AgoraVoice")){
                //用户是声网消息的话不显示
                continue;
            }
            list.add(0,cl);
        }
    }

	private static final int ERROR = 16;
	private static final int GET_CHATLOG_SUCCESS = 1;
    /**
     * SEARCH_TEST shares the value 1 with GET_CHATLOG_SUCCESS, but it is only compared against
     * currentSearch, never in handler.
     */
    private static final int SEARCH_TEST = 1;
    private static final int SEARCH_COURSE = 2;
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			// A null or empty page marks history as exhausted; either way the list is redrawn, the
			// spinner stops and isLoading is cleared so another pull can start.
			case GET_CHATLOG_SUCCESS:
				List<ChatLog> resultList=(List<ChatLog>)msg.obj;
				if(resultList!=null){
					addChatLogToList(resultList);
				}
				if(resultList==null|| resultList.size()==0){
					hasLoadData=false;
				}
				adapter.notifyDataSetChanged();
				swipeRefreshLayout.setRefreshing(false);
				isLoading=false;
				break;
            case ERROR:
                String errorStr=null;
                if(msg.obj!=null){
                    errorStr=(String) msg.obj;
                }
                if(errorStr!=null){
                    StringUtils.makeTextLong(ConsultingImActivity.this, errorStr);
                }else{
                    StringUtils.makeText(ConsultingImActivity.this, "无法连接到服务器，请稍后再试");
                }

                break;
            // The key may be null; it is passed to audioSdk unchanged together with the username
            // and uid.
            case GET_VIDEO_KEY_SUCCESS:
                String videoKey=(String) msg.obj;
                audioSdk.initSdk(WarmIm.username,videoKey,uid);
                break;
            // The peer for the call is whichever side of the fetched service is not myUsername;
            // CallActivity starts as callee with NEW_TASK and CLEAR_TOP, and a call notice is sent
            // afterwards.
            case CALL_GET_CONSULTANT_SUCCESS:
                ConsultingRecord con=(ConsultingRecord)msg.obj;
                if(con!=null){
                    Intent intent=new Intent(ConsultingImActivity.this,CallActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("cs",con.getService());
                    bundle.putBoolean("isCaller",false);
                    String toChannelName="";
                    //呼叫拉取到的方法
                    if(con.getService().getCustomer().getUsername().equals(con.getMyUsername())){
                        toChannelName=con.getService().getProvider().getUsername();
                    }else{
                        toChannelName=con.getService().getCustomer().getUsername();
                    }
                    bundle.putBoolean("isConsultant",con.isConsultant());
                    bundle.putString("toUsername",toChannelName);
                    intent.putExtra("bundle",bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    sendCallMsg(con.isConsultant());
                }
                break;
                // A null record keeps the current cs, yet the top bar is still redrawn from it.
                case GET_CONSULTING_SERVICE_SUCCESS:
                    ConsultingRecord record=(ConsultingRecord)msg.obj;
                    if(record!=null){
                        cs=record.getService();
                    }
                    initServiceStatus();
                    break;
                // The end time in msg.obj is not read; the service is fetched again so the top bar
                // follows the server's state.
                case END_CONSULTING_SUCCESS:
                    refreshConsultingService();
                    break;
			}
		};
	};
	
	/**
	 * 添加传过来的消息到list中，并加载到聊天界面中去
	 * @param resultList
	 */
	private void addChatLogToList(List<ChatLog> resultList){	
		// list is changed at once; the redraw and scroll are posted to lvImList so they run after
		// the current handler message, which also notifies the adapter.
		getAdapterData(resultList);
		lvImList.post(new Runnable() {
			
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				selectCurrentPage();				
			}
		});
	}

	private void selectLastItem(){
		// With an empty list this passes -1 as the position.
		lvImList.setSelection(list.size()-1);
	}
	
	/**
	 * Scrolls to the last row of the newest loaded page, keeping the rows seen before the load
	 * just below it. With pageNum 2 and 60 rows, row 29 is selected; with pageNum 2 and 45 rows,
	 * 45-30 = 15 gives row 14; with pageNum 1 and 12 rows, row 11.
	 */
	private void selectCurrentPage(){
		int currentPosition=pageSize;
		if(list.size()<(pageNum*pageSize)){
			currentPosition=list.size()-pageSize*(pageNum-1);
		}
		lvImList.setSelection(currentPosition-1);
	}

	private ImSdkListener sdkListener=new ImSdkListener() {
		
		@Override
		public void onNewMessage(ChatLog log) {
			// isNew turns true when an entry with the same id is already in list, so a message
			// delivered twice is appended once.
			lastMsgTime=System.currentTimeMillis();
			log.setMsgStatus("SUCCESS");
			boolean isNew=false;
			for(ChatLog cl:list){
				if(cl.getId()==log.getId()){
					isNew=true;
					break;
				}
			}
			if(!isNew){
				list.add(log);
			}
			adapter.notifyDataSetChanged();
		}
	};



	private ImSendMsgListener sendListener=new ImSendMsgListener(){
		@Override
		public void onSuccess(ChatLog log) {
			// lastMsgTime is updated even when log is null, though only a non-null log is appended
			// and drawn.
			lastMsgTime=System.currentTimeMillis();
			if(log!=null){
				list.add(log);
				adapter.notifyDataSetChanged();
			}
			
		}

		@Override
		public void onError(final int arg0, final String arg1,final ChatLog log) {
			// The toast and redraw are posted to the main thread, so this callback may come from
			// any thread.
			ConsultingImActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
					Toast.makeText(ConsultingImActivity.this, "消息发送失败!code:"+arg0+",desc:"+arg1, Toast.LENGTH_LONG).show();
				}
			});
			
		}

		@Override
		public void notifyAdapter() {
			adapter.notifyDataSetChanged();
			selectLastItem();
		}
	};


	
	/**
     * 预约时间倒计时
     */
    private long startTimeLong,endTimeLong,expectedEndTimeLong,expectedStartTimeLong;

	/**
     * 获取服务时间
     */
    private void getServiceTIme() {
		// Uses the actual start and end times when present and falls back to the expected ones;
		// each string is parsed as "yyyy-MM-dd HH:mm:ss", and a missing expected time leaves its
		// field at 0.
		String startTime = cs.getStartTime();
		String endTime = cs.getEndTime();
		String expectedStartTime = cs.getExpectedStartTime();
		String expectedEndTime = cs.getExpectedEndTime();
		if (StringUtils.isNotNull(expectedStartTime)) {
			expectedStartTimeLong = DateUtils.parseDate(expectedStartTime,
					"yyyy-MM-dd HH:mm:ss").getTime();
		}
		if (StringUtils.isNotNull(expectedEndTime)) {
			expectedEndTimeLong = DateUtils.parseDate(expectedEndTime,
					"yyyy-MM-dd HH:mm:ss").getTime();
		}
		if (StringUtils.isNotNull(startTime)) {
			startTimeLong = DateUtils.parseDate(startTime, "yyyy-MM-dd HH:mm:ss")
					.getTime();
		} else {
			startTimeLong = expectedStartTimeLong;
		}
		if (StringUtils.isNotNull(endTime)) {
			endTimeLong = DateUtils.parseDate(endTime, "yyyy-MM-dd HH:mm:ss")
					.getTime();
		} else {
			endTimeLong = expectedEndTimeLong;
		}
	}
	/**
     * 开启初始化预约服务
     */
    private void startNotStartService() {
    	// Hands the service expectedStartTimeLong, so getServiceTIme must run first or 0 is
    	// passed.
    	Intent intent=new Intent(this,BookTimeCountDownService.class);
        intent.putExtra("startTime", expectedStartTimeLong);
        this.startService(intent);
    }
    /**
     * 关闭初始化预约服务
     */
    private void stopNotStartService() {
        stopService(new Intent(this, BookTimeCountDownService.class));
    }


    /**
     * 开启通话倒计时服务
     */
    private void startProvidingService() {
        // Hands the service expectedEndTimeLong, filled by getServiceTIme, under the key
        // "endTime".
        Intent intent=new Intent(this,CallTimeCountDownService.class);
        intent.putExtra("endTime", expectedEndTimeLong);
        this.startService(intent);
    }

    /**
     * 关闭通话倒计时服务
     */
    private void stopProvidingService() {
        stopService(new Intent(this, CallTimeCountDownService.class));
    }


    /**
     * 开启播放咨询语音服务
     */
    private void startPlayVoiceService() {
        // Starts the service with no extras; stopPlayVoiceService stops it with a matching Intent.
        Intent intent=new Intent(this, PlayConsultVoiceService.class);
        this.startService(intent);
    }

    /**
     * 关闭播放咨询语音服务
     */
    private void stopPlayVoiceService() {
        stopService(new Intent(this, PlayConsultVoiceService.class));
    }

    private ImageView ivTopStopCon, ivTopEvaluate;
    private RelativeLayout rlTopTestClick;
    private RelativeLayout rlTopCourseClick;
    private RelativeLayout rlTopToCallClick;
    private RelativeLayout rlTopToCallShow;
    private RelativeLayout rlTopTestShow;
    private RelativeLayout rlTopCourseShow;
    private RelativeLayout rlTopEvaluateShow;
    private RelativeLayout rlTopStopConShow;
    private RelativeLayout rlTopStopConClick;
    private RelativeLayout rlTopEvaluateClick;
    private TextView tvTopToCall;
    private TextView tvTopTest;
    private TextView tvTopCourse;
    private TextView tvTopEvaluate;
    private TextView tvTopStopCon;
    private ImageView ivTopToCall;
    private ImageView ivTopTest;
    private ImageView ivTopCourse;
    private ConfirmMessageDialog confirmDialog;
    /**
     * Binds the three pieces of each top button: the outer layout that shows or hides it, the
     * clickable inner layout, and its icon and label, then applies role-based visibility through
     * initView.
     */
    private void initTop(){
        rlTopToCallShow=(RelativeLayout)findViewById(R.id.rlTopToCallShow);
        rlTopTestShow=(RelativeLayout)findViewById(R.id.rlTopTestShow);
        rlTopCourseShow=(RelativeLayout)findViewById(R.id.rlTopCourseShow);
        rlTopEvaluateShow=(RelativeLayout)findViewById(R.id.rlTopEvaluateShow);
        rlTopStopConShow=(RelativeLayout)findViewById(R.id.rlTopStopConShow);

        rlTopToCallClick=(RelativeLayout)findViewById(R.id.rlTopToCallClick);
        rlTopTestClick=(RelativeLayout)findViewById(R.id.rlTopTestClick);
        rlTopCourseClick=(RelativeLayout)findViewById(R.id.rlTopCourseClick);
        rlTopEvaluateClick=(RelativeLayout)findViewById(R.id.rlTopEvaluateClick);
        rlTopStopConClick=(RelativeLayout)findViewById(R.id.rlTopStopConClick);

        ivTopToCall=(ImageView)findViewById(R.id.ivTopToCall);
        ivTopTest=(ImageView)findViewById(R.id.ivTopTest);
        ivTopCourse=(ImageView)findViewById(R.id.ivTopCourse);
        ivTopEvaluate=(ImageView)findViewById(R.id.ivTopEvaluate);
        ivTopStopCon=(ImageView)findViewById(R.id.ivTopStopCon);

        tvTopToCall=(TextView)findViewById(R.id.tvTopToCall);
        tvTopTest=(TextView)findViewById(R.id.tvTopTest);
        tvTopCourse=(TextView)findViewById(R.id.tvTopCourse);
        tvTopEvaluate=(TextView)findViewById(R.id.tvTopEvaluate);
        tvTopStopCon=(TextView)findViewById(R.id.tvTopStopCon);
        initView();
    }

    private void initTopClick(){
        // The call dialog is built once and reused; isToCall and toCalltime are set on OK before
        // goToCallActivity runs its permission check.
        rlTopToCallClick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(toCallConfirmDialog==null){
                    toCallConfirmDialog=new ConfirmMessageDialog(ConsultingImActivity.this, R.style.shareDialog, "确认拨打语音吗?",
                            "确认", "取消");
                    toCallConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(toCallConfirmDialog.isOk()){
                                isToCall =true;
                                toCalltime=System.currentTimeMillis();
                                goToCallActivity();
                            }
                        }
                    });
                }
                if(!toCallConfirmDialog.isShowing()){
                    toCallConfirmDialog.show();
                    toCallConfirmDialog.setCancelable(false);
                }
            }
        });
        rlTopTestClick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchLayout(SEARCH_TEST);
            }
        });
        rlTopCourseClick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchLayout(SEARCH_COURSE);
            }
        });
        rlTopEvaluateClick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches a fresh record by the service id and hands it to WarmIm.warmImLis on a
                // worker thread.
                clickConsultEvaluate(cs.getId());
            }
        });
        rlTopStopConClick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is made on each click; the dismiss listener is set right after
                // show(), before the user can answer, and OK reports the end on a worker thread.
                final ConfirmMessageDialog endDialog=new ConfirmMessageDialog(ConsultingImActivity.this,R.style.shareDialog,"确定要结束咨询吗？\r\n结束后您将不能进行语音对话","确定","取消");
                endDialog.show();
                endDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(endDialog.isOk()){
                            new Thread(endConsultRunnable).start();
                        }
                    }
                });
            }
        });
    }

    private void initView(){
        // A consultant sees call, test, course and evaluate; a user sees call and stop.
        if(isConsultant){
            rlTopToCallShow.setVisibility(View.VISIBLE);
            rlTopTestShow.setVisibility(View.VISIBLE);
            rlTopCourseShow.setVisibility(View.VISIBLE);
            rlTopEvaluateShow.setVisibility(View.VISIBLE);
            rlTopStopConShow.setVisibility(View.GONE);
        }else{
            rlTopToCallShow.setVisibility(View.VISIBLE);
            rlTopTestShow.setVisibility(View.GONE);
            rlTopCourseShow.setVisibility(View.GONE);
            rlTopEvaluateShow.setVisibility(View.GONE);
            rlTopStopConShow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This, startConsult and stopConsult each set icon, label color and enabled state of call,
     * evaluate and stop together: all off before the start, call and stop on while in progress,
     * evaluate alone on after the end.
     */
    private void noStartConsult(){
        ivTopToCall.setImageResource(R.drawable.consulting_to_call_disable);
        ivTopEvaluate.setImageResource(R.drawable.consultant_valute_disable);
        ivTopStopCon.setImageResource(R.drawable.consulting_stop_disable);
        tvTopToCall.setTextColor(ContextCompat.getColor(this, R.color.top_disable));
        tvTopEvaluate.setTextColor(ContextCompat.getColor(this, R.color.top_disable));
        tvTopStopCon.setTextColor(ContextCompat.getColor(this, R.color.top_disable));
        rlTopToCallClick.setEnabled(false);
        rlTopEvaluateClick.setEnabled(false);
        rlTopStopConClick.setEnabled(false);
    }

    private void startConsult(){
        ivTopToCall.setImageResource(R.drawable.consulting_to_call);
        ivTopEvaluate.setImageResource(R.drawable.consultant_valute_disable);
        ivTopStopCon.setImageResource(R.drawable.consulting_stop);
        tvTopToCall.setTextColor(ContextCompat.getColor(this, R.color.top_enable));
        tvTopEvaluate.setTextColor(ContextCompat.getColor(this, R.color.top_disable));
        tvTopStopCon.setTextColor(ContextCompat.getColor(this, R.color.top_enable));
        rlTopToCallClick.setEnabled(true);
        rlTopEvaluateClick.setEnabled(false);
        rlTopStopConClick.setEnabled(true);
    }

    private void stopConsult(){
        ivTopToCall.setImageResource(R.drawable.consulting_to_call_disable);
        ivTopEvaluate.setImageResource(R.drawable.consultant_valute);
        ivTopStopCon.setImageResource(R.drawable.consulting_stop_disable);
        tvTopToCall.setTextColor(ContextCompat.getColor(this, R.color.top_disable));
        tvTopEvaluate.setTextColor(ContextCompat.getColor(this, R.color.top_enable));
        tvTopStopCon.setTextColor(ContextCompat.getColor(this, R.color.top_disable));
        rlTopToCallClick.setEnabled(false);
        rlTopEvaluateClick.setEnabled(true);
        rlTopStopConClick.setEnabled(false);
    }

    private void initServiceStatus(){
        // A state matching none of the four constants leaves the label and buttons as they were.
        if(Constant.consultingPaid.equals(cs.getState())){
            tvServiceState.setText("未开始");
            //如果是未开始状态
            noStartConsult();
        }else if(Constant.consultingProviding.equals(cs.getState())){
            tvServiceState.setText("进行中");
            startConsult();
        }else if(Constant.consultingProvided.equals(cs.getState())){
            tvServiceState.setText("已结束");
            //如果是结束状态
            stopConsult();
        }else if(Constant.consultingCommented.equals(cs.getState())){
            tvServiceState.setText("已评价");
            stopConsult();
        }
    }

    /**
     * 运营角色上报结束咨询
     */
    Runnable endConsultRunnable=new Runnable() {
        // Without a network handler gets ERROR with no text, so the generic toast is shown.
        @Override
        public void run() {
            if (NetUtils.checkNetworkConnection(ConsultingImActivity.this)) {
                String endTime = WebImplement.endConsult(cs.getId());
                Message msg = new Message();
                msg.what = END_CONSULTING_SUCCESS;
                msg.obj = endTime;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(ERROR);
            }
        }
    };

    private ConfirmMessageDialog toCallConfirmDialog;

    private void initRecommend() {
        etRecomSearch=(EditText)findViewById(R.id.etRecomSearch);
        btnRecomSearchCancel=(Button)findViewById(R.id.btnRecomSearchCancel);
        lvRecomSearchList=(ListView)findViewById(R.id.lvRecomSearchList);
        llRecomSearchLayout=(LinearLayout)findViewById(R.id.llRecomSearchLayout);
        llConsultantMore=(LinearLayout)findViewById(R.id.llConsultantMore);
        ivMoreImage=(ImageView)findViewById(R.id.ivMoreImage);
    }

    private void initRecommendAdapter() {
        recommendList=new ArrayList<ConsultingRecommendAdapter.ConsultingRecommend>();
        recommendAdapter=new ConsultingRecommendAdapter(ConsultingImActivity.this,recommendList);
        lvRecomSearchList.setAdapter(recommendAdapter);
    }

    /**
     * 推荐相关事件按钮
     */
    private void initRecommendClick() {
        etRecomSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etRecomSearch.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any of the listed IME actions, or an Enter or Search key event, starts a search;
                // true consumes the event so the IME does not act on it further.
                if (actionId == EditorInfo.IME_FLAG_NO_ENTER_ACTION
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {

                    // Clears old results before searching with the type chosen in
                    // showSearchLayout.
                    recommendList.clear();
                    recommendAdapter.notifyDataSetChanged();
                    switch (currentSearch){
                        case SEARCH_TEST:
                            searchTest();
                            break;
                        case SEARCH_COURSE:
                            searchCourse();
                            break;
                    }
                    return true;
                }
                return false;
            }
        });
        // Goes back to the text input row and hides the keyboard opened for the search box.
        btnRecomSearchCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //返回文字条件
                showTextLayout();
                hideInput(etRecomSearch);
            }
        });
        
        lvRecomSearchList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int pos, long arg3) {
                // The title goes into HTML font markup for the confirm text; only OK sends the
                // recommendation.
                final ConsultingRecommendAdapter.ConsultingRecommend recom= recommendList.get(pos);
                final ConfirmMessageDialog cmd=new ConfirmMessageDialog(ConsultingImActivity.this,R.style.shareDialog,
                        "确定推荐 <font color=\"#fcab55\">"+recom.getTitle()+"</font> 吗?","确定","取消",true);
                cmd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(cmd.isOk()){
                            sendRecommendMsg(recom);
                        }
                    }
                });
                cmd.show();

            }
        });

        // Opens SendImageDialog for a result that comes back in onActivityResult.
        ivMoreImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendImage();
            }
        });
    }

    /**
     * Sends a stamp when nothing has been sent or received yet, or when more than 1000*60*5 =
     * 300,000 ms have passed. Last message at 10:00:00: at 10:04:59 nothing is sent, at 10:05:01 a
     * stamp goes out, and exactly 300,000 ms is not enough.
     */
    private void ifTimeSendTimeMsg(){
        long nowTime=System.currentTimeMillis();
        if(lastMsgTime==0){
            sendTimeMsg();
        }else{
            long deltaTime=nowTime-lastMsgTime;
            //五分钟
            if(deltaTime>(1000*60*5)){
                sendTimeMsg();
            }
        }
    }

    /**
     * Minute precision with the device's default locale and time zone.
     */
    private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * The body is the current time as formatted text. After handing it to imSdk the calling
     * thread, the main thread for the click paths, pauses 400 ms, so the message sent next trails
     * the stamp by at least that gap.
     */
    private void sendTimeMsg(){
        String sysMsg;
        ImCustomMsg customMsg=new ImCustomMsg();
        customMsg.setType("time");
        customMsg.setBody(sdf.format(new Date()));
        sysMsg=JSON.toJSONString(customMsg);
        imSdk.sendCustomMsg(sysMsg,sendListener);
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void sendRecommendMsg(ConsultingRecommendAdapter.ConsultingRecommend recom){
        ifTimeSendTimeMsg();
        String sysMsg="";
        ImCustomMsg customMsg=new ImCustomMsg();
        // Type 1 sends a "test" card and also stores the recommendation on the server on a worker
        // thread; type 2 sends a "course" card only. Any other value sets neither type nor body
        // here, and the message is still sent.
        switch (recom.getRencomType()){
            case 1: //测试推荐
                customMsg.setType("test");
                TestD testD=new TestD();
                testD.setId(recom.getRecomId());
                testD.setSimpleDescr(recom.getDescr());
                testD.setImg(recom.getImg());
                testD.setTitle(recom.getTitle());
                customMsg.setBody(JSON.toJSONString(testD));
                
              //测试推荐保存到服务器
	            ConsultantRecommend consultantRecom=new ConsultantRecommend();
	            consultantRecom.setProviderName(cs.getProviderName());
	            consultantRecom.setCustomerName(cs.getCustomerName());
	            consultantRecom.setRecomId(recom.getRecomId());
	            consultantRecom.setRecomType("test");
	            new RecommendTest(consultantRecom).start();
                break;
            case 2: //课程推荐
                customMsg.setType("course");
                Course course=new Course();
                course.setId(recom.getRecomId());
                course.setDescription(recom.getDescr());
                course.setCover(recom.getImg());
                course.setName(recom.getTitle());
                customMsg.setBody(JSON.toJSONString(course));
                break;
        }
        sysMsg=JSON.toJSONString(customMsg);
        imSdk.sendCustomMsg(sysMsg, sendListener);
    }

    private void showTextLayout(){
        llEditText.setVisibility(View.VISIBLE);
        llRecomSearchLayout.setVisibility(View.GONE);
        llConsultantMore.setVisibility(View.GONE);

    }

    private int currentSearch;
    /**
     * 显示搜索布局
     */
    private void showSearchLayout(int type) {
        // currentSearch is kept for later IME searches; a search runs at once with whatever text
        // the search box already holds, and the chat box keyboard is hidden.
        currentSearch=type;
        recommendList.clear();
        recommendAdapter.notifyDataSetChanged();
        switch (type){
            case SEARCH_TEST:
                searchTest();
                break;
            case SEARCH_COURSE:
                searchCourse();
                break;
        }
        llRecomSearchLayout.setVisibility(View.VISIBLE);
        llEditText.setVisibility(View.GONE);
        llConsultantMore.setVisibility(View.GONE);
        hideInput(et_sendmessage);
    }

    private void showMoreLayout(){
        // Keeps the text input visible and opens the extra panel below it.
        llEditText.setVisibility(View.VISIBLE);
        llRecomSearchLayout.setVisibility(View.GONE);
        llConsultantMore.setVisibility(View.VISIBLE);
        hideInput(et_sendmessage);
    }

    /**
     * 从服务器查询量表推荐
     */
    private void searchTest(){
        // Trimmed text, possibly empty, is sent as the keyword for the first page of 10 results.
        String searchKey=etRecomSearch.getText().toString().trim();
        new SearchTestThread(searchKey).start();
    }

    /**
     * 从服务器查询课程推荐
     */
    private void searchCourse(){
        String searchKey=etRecomSearch.getText().toString().trim();
        new SearchCourseThread(searchKey).start();
    }

    /**
     * 推荐测试结果
     */
    private List<ConsultingRecommendAdapter.ConsultingRecommend> getTestDRecommend(List<TestD> list){
        // Maps each TestD to a list row with type 1, which sendRecommendMsg reads back as a test
        // recommendation.
        List<ConsultingRecommendAdapter.ConsultingRecommend> result=new ArrayList<ConsultingRecommendAdapter.ConsultingRecommend>();
        for(TestD tes:list){
            ConsultingRecommendAdapter.ConsultingRecommend recom=new ConsultingRecommendAdapter.ConsultingRecommend();
            recom.setPrice(tes.getPrice());
            recom.setDescr(tes.getSimpleDescr());
            recom.setTitle(tes.getTitle());
            recom.setShowPrice(tes.getShowPrice());
            recom.setImg(tes.getImg());
            recom.setRecomId(tes.getId());
            recom.setRencomType(1);
            result.add(recom);
        }
        return result;
    }

    /**
     * 推荐课程结果
     */
    private List<ConsultingRecommendAdapter.ConsultingRecommend> getCourseRecommend(List<Course> list){
        // Maps each Course to a list row with type 2; unlike tests, no show-price is set.
        List<ConsultingRecommendAdapter.ConsultingRecommend> result=new ArrayList<ConsultingRecommendAdapter.ConsultingRecommend>();
        for(Course tes:list){
            ConsultingRecommendAdapter.ConsultingRecommend recom=new ConsultingRecommendAdapter.ConsultingRecommend();
            recom.setPrice(tes.getPrice());
            recom.setDescr(tes.getDescription());
            recom.setTitle(tes.getName());
            recom.setImg(tes.getCover());
            recom.setRecomId(tes.getId());
            recom.setRencomType(2);
            result.add(recom);
        }
        return result;
    }

    private static final int GET_TESTD_SUCCESS=49;
    private class SearchTestThread extends Thread{

        private String keyword;

        public SearchTestThread(String keyword){
            this.keyword=keyword;
        }

        @Override
        public void run() {
            // Runs and maps on this worker thread; a null or empty result posts nothing, so the
            // cleared list stays empty.
            List<TestD> list= WebImplement.getTestList(1, 10, keyword);
            if(list!=null&&list.size()>0){
                Message msg=new Message();
                msg.what=GET_TESTD_SUCCESS;
                List<ConsultingRecommendAdapter.ConsultingRecommend> listRecom=getTestDRecommend(list);
                msg.obj = listRecom;
                recommendHanlder.sendMessage(msg);
            }
        }
    }

    private class RecommendTest extends Thread{

        private ConsultantRecommend recomm;

        public RecommendTest(ConsultantRecommend recomm ){
            this.recomm=recomm;
        }

        @Override
        public void run() {
        	// The server's answer is not read.
        	WebImplement.addConsultantRecommend(recomm);
        }
    }


    private static final int GET_COURSE_SUCCESS=50;
    private class SearchCourseThread extends Thread{

        private String keyword;

        public SearchCourseThread(String keyword){
            this.keyword=keyword;
        }

        @Override
        public void run() {
            List<Course> list= WebImplement.getCourse(1, 10, keyword);
            if(list!=null&&list.size()>0){
                Message msg=new Message();
                msg.what=GET_COURSE_SUCCESS;
                List<ConsultingRecommendAdapter.ConsultingRecommend> listRecom=getCourseRecommend(list);
                msg.obj = listRecom;
                recommendHanlder.sendMessage(msg);
            }
        }
    }

    /**
     * 获取课程/测试的消息处理
     */
    private Handler recommendHanlder=new Handler(){
        public void handleMessage(Message msg) {
            // Both result kinds share one branch and are appended to recommendList, which each new
            // search clears before it starts.
            switch (msg.what){
            case GET_TESTD_SUCCESS:
                case GET_COURSE_SUCCESS:
                    List<ConsultingRecommendAdapter.ConsultingRecommend> listRecom=(List<ConsultingRecommendAdapter.ConsultingRecommend>)msg.obj;
                    if(listRecom!=null&&listRecom.size()>0){
                        recommendList.addAll(listRecom);
                        recommendAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };


    //让键盘消失
    private void hideInput(View v){
        // Uses the window token of the given view, so the keyboard closes whichever field holds
        // focus in that window.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
    }

    /**评价相关**/
    private EvaluateDialog evaluateDialog;
    /**
     * A new dialog is built on every call; posting to the main thread lets worker threads such as
     * clickCommented's call it.
     */
    public void showEvaluateDialog(final ConsultingService cs){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                evaluateDialog = new EvaluateDialog(ConsultingImActivity.this, R.style.shareDialog,cs,isConsultant);
                evaluateDialog.show();
            }

        });
    }

    public void clickTestRecommend(final int recommId,Context context){
        // Forwarded only when WarmIm.warmImLis is set; otherwise the click does nothing.
        if(WarmIm.warmImLis!=null){
        	WarmIm.warmImLis.onTestRecommend(recommId,context);
        }
    }

    public void clickTestIRecommend(final int recommId,Context context){
        if(WarmIm.warmImLis!=null){
        	WarmIm.warmImLis.onTestIRecommend(recommId,context);
        }
    }

    public void clickCourseRecommend(final int id,final Context context){
        // The course is fetched on a worker thread and onGetSuccess runs on that thread, passing
        // the course on even when it is null.
        new GetCourseThread(id, new CourseListener() {
            @Override
            public void onGetSuccess(Course course) {
                if(WarmIm.warmImLis!=null){
                	WarmIm.warmImLis.onCourseRecommend(id,course,context);
                }
            }
        }).start();
    }



    /**
     * 点击语音卡片
     * @param serviceId
     */
    public void clickVoiceDetail(final int serviceId,final Context context){
        // The listener gets the service and this context only when both the record and
        // WarmIm.warmImLis are non-null.
        new GetConsultingServiceThread(serviceId, new ConsultingServiceListener() {
            @Override
            public void onGetSuccess(ConsultingRecord record) {
            	if(WarmIm.warmImLis!=null&&record!=null){
            		WarmIm.warmImLis.onVoiceDetail(serviceId,record.getService(),context);
                }
            }
        }).start();
    }

    /**
     * A consultant may open the dialog only once the service is in the commented state, otherwise
     * a toast explains it; a user can always open it.
     */
    public void clickEvaluate(ConsultingService cs){
        //咨询师只有在用户评价后才能查看评价
        if(isConsultant){
            if(Constant.consultingCommented.equals(cs.getState())){
                showEvaluateDialog(cs);
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ConsultingImActivity.this,"用户还未评价您的咨询!",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }else{
            //咨询服务评论
            showEvaluateDialog(cs);
        }
    }

    /**
     * 咨询师点击评价
     */
    public void clickConsultEvaluate(final int serviceId) {
        // Passes this activity, not a caller-supplied context, to WarmIm.warmImLis along with the
        // fetched service.
        new GetConsultingServiceThread(serviceId, new ConsultingServiceListener() {
            @Override
            public void onGetSuccess(ConsultingRecord record) {
                if(WarmIm.warmImLis!=null&&record!=null){
                	WarmIm.warmImLis.onConsultEvaluate(serviceId,record.getService(),ConsultingImActivity.this);
                }
            }
        }).start();
    }

    /**
     * Callback for GetCourseThread; it is invoked on the worker thread.
     */
    private abstract class CourseListener{
        public abstract void onGetSuccess(Course course);
    }

    /**
     * Callback for GetConsultingServiceThread; it is invoked on the worker thread.
     */
    private abstract class ConsultingServiceListener{
        public abstract void onGetSuccess(ConsultingRecord record);
    }

    /**
     * 获取课程信息
     */
    class GetCourseThread extends Thread{

        /**
         * Without a network handler shows the generic error and the listener is not called.
         */
        private CourseListener lis;
        private int id;

        public GetCourseThread(int id,CourseListener lis){
            this.id=id;
            this.lis=lis;
        }

        @Override
        public void run() {
            if( NetUtils.checkNetworkConnection(ConsultingImActivity.this)){
                Course course= WebImplement.getCourse(id);
                lis.onGetSuccess(course);
            }else{
                handler.sendEmptyMessage(ERROR);
            }
        }
    }

    /**
     * Fetches a ConsultingRecord by id and passes it, possibly null, to the listener on the worker
     * thread; offline it posts ERROR instead.
     */
    class GetConsultingServiceThread extends Thread{

        private ConsultingServiceListener lis;
        private long id;

        public GetConsultingServiceThread(long id,ConsultingServiceListener lis){
            this.id=id;
            this.lis=lis;
        }

        @Override
        public void run() {
            if( NetUtils.checkNetworkConnection(ConsultingImActivity.this)){
                ConsultingRecord record= WebImplement.getConsultingRecordDetail(id);
                lis.onGetSuccess(record);
            }else{
                handler.sendEmptyMessage(ERROR);
            }
        }
    }

    /**
     * 头像点击事件
     */
    public void clickHeadImg(ChatLog cl) {
        //头像点击事件,由接入方自己实现       
        if(WarmIm.warmImLis!=null){
        	// Only the sender's username and this activity are passed on to WarmIm.warmImLis.
        	WarmIm.warmImLis.onHeadImgClick(cl.getFromUser(),this);
        }
    }

    /**
     * Refetches the service only if the local copy is not yet in the in-progress state.
     */
    public void startConsultCheck(){
        if(!Constant.consultingProviding.equals(cs.getState())){
            refreshConsultingService();
        }
    }

    /**
     * Refetches the service only if the local copy is neither ended nor commented.
     */
    public void stopConsultCheck(){
        if(!Constant.consultingProvided.equals(cs.getState())&&!Constant.consultingCommented.equals(cs.getState())){
            refreshConsultingService();
        }
    }

    /**
     * The fetched record reaches handler as GET_CONSULTING_SERVICE_SUCCESS, which swaps in the new
     * service and redraws the top bar.
     */
    public void refreshConsultingService(){
        new GetConsultingServiceThread(cs.getId(), new ConsultingServiceListener() {
            @Override
            public void onGetSuccess(ConsultingRecord obj) {
                Message msg=new Message();
                msg.what=GET_CONSULTING_SERVICE_SUCCESS;
                msg.obj=obj;
                handler.sendMessage(msg);
            }
        }).start();
    }


    /**
     * Runs the role check in clickEvaluate on the worker thread; the dialogs and toasts it leads
     * to are posted to the main thread.
     */
    public void clickCommented(final int serviceId){
        new GetConsultingServiceThread(serviceId, new ConsultingServiceListener() {
            @Override
            public void onGetSuccess(ConsultingRecord record) {
                if(record!=null){
                    clickEvaluate(record.getService());
                }
            }
        }).start();
    }

    /**
     * A consultant goes through clickConsultEvaluate and the outside listener; a user fetches the
     * record and opens the dialog here.
     */
    public void clickEvaluate(final int serviceId){
        if(isConsultant){
            clickConsultEvaluate(serviceId);
        }else{
            clickCommented(serviceId);
        }
    }

    /**
     * Each handler code has its own value, so the switch in handler can tell them apart.
     */
    private static final int GET_CONSULTING_SERVICE_SUCCESS=34;
    private static final int CALL_GET_CONSULTANT_SUCCESS=33;
    private static final int END_CONSULTING_SUCCESS=35;
    private static final int GET_VIDEO_KEY_SUCCESS=32;


    private class GetConsultingRecordThread extends Thread{
        private int id;
        private boolean isOffLine=false;
        private String myUsername;
        private boolean isConsultant;

        public GetConsultingRecordThread(int id, boolean isOffLine,String myUsername,boolean isConsultant){
            this.id=id;
            this.isOffLine=isOffLine;
            this.myUsername=myUsername;
            this.isConsultant=isConsultant;
        }

        @Override
        public void run() {
            if( NetUtils.checkNetworkConnection(ConsultingImActivity.this)){
                ConsultingRecord consulting= WebImplement.getConsultingRecordDetail(id);
                if(consulting!=null&&consulting.getService()!=null){
                    //判断是否是混合方式
                    if("mix".equals(consulting.getService().getType())){
                        //如果是混合方式则直接呼叫
                            consulting.setMyUsername(myUsername);
                            consulting.setConsultant(isConsultant);
                            Message msg=new Message();
                            msg.obj=consulting;
                            msg.what=CALL_GET_CONSULTANT_SUCCESS;
                            handler.sendMessage(msg);
                    }
                }
            }
        }
    }


}
