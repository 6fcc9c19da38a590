/*
 * Collects a pre-consultation form (focus area, mood, help type, duration, free text, sex, age,
 * relationship) for the consultant passed in the intent, then hands it to the booking screen.
 * onCreate reads the extras and inflates the layout. initView binds the views and initData starts
 * background fetches for the user's latest saved consulting record and for seven option
 * dictionaries. Worker threads post their results to handler, which stores the option lists or
 * fills the form through showInfo. Choice rows open a DicDialog over the stored list; confirming
 * the commit dialog copies the form into service through saveConsultingRecord and starts
 * BookServiceActivity.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.dialog.AlertMessageDialog;
import com.renritor.warmapp.dialog.CommitBegionConsultDialog;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.dialog.DicDialog;
import com.renritor.warmapp.entity.ChoiceItem;
import com.renritor.warmapp.entity.ConsultantUser;
import com.pelleria.lib.util.entity.consultant.ConsultingCharacter;
import com.pelleria.lib.util.entity.consultant.ConsultingItem;
import com.pelleria.lib.util.entity.consultant.ConsultingService;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class BeginConsultingActivity extends Activity implements View.OnClickListener{
	/**
	 * Holds this activity; the worker threads and every dialog use it as their Context.
	 */
	private Context context;
	private LinearLayout backLL;//返回按钮
	private LinearLayout shareLL;//分享按钮
	private TextView centerTitle;//标题
	private ImageView userPhotoIV;//用户头像
	private TextView userNameTV;//用户名
	private TextView descrTV;//简介
	private LinearLayout focusAreaLL;//关注问题
	private TextView focusAreaTV;
	private LinearLayout moodLL;//心情
	private TextView moodTV;
	private LinearLayout helpTypeLL;//咨询类别
	private TextView helpTypeTV;
	private LinearLayout durationLL;//期望时长
	private TextView durationTV;
	private EditText contentET;//描述本期的咨询内容
	private TextView countLimitTV;//字数限制
	private LinearLayout sexLL;//性别
	private TextView sexTV;
	private LinearLayout ageLL;//年龄
	private TextView ageTV;
	private LinearLayout marriaryLL;//是否谈恋爱
	private TextView marriaryTV;
	private ImageView choiceImg;
	private LinearLayout choiceLL;//阅读说明并同意
	/**
	 * Agreement checkbox state; it starts true so the commit button is enabled until the user
	 * unticks the choice row.
	 */
	private boolean isSelect = true;
	private TextView roleTV;//说明
	private Button commitButton;//确认提交
	
	/**
	 * Record shown by showInfo and later filled by saveConsultingRecord; it stays null until the
	 * fetch returns a non-null record, and the commit path creates an empty one in that case.
	 */
	private ConsultingService service;//咨询信息
	/**
	 * The four choice items are built once, with fixed type, sequence 1 to 4 and title, then
	 * reused so later saves only update their content.
	 */
	private ConsultingItem ci1,ci2,ci3,ci4;
	private ConsultingCharacter cc;
	
	/**
	 * Option lists for the choice rows; each stays null until handler receives a dictionary whose
	 * first item carries the matching code.
	 */
	private List<ChoiceItem> focusAreaList;
	private List<ChoiceItem> moodList;
	private List<ChoiceItem> helpTypeList;
	private List<ChoiceItem> durationList;
	private List<ChoiceItem> sexList;
	private List<ChoiceItem> ageList;
	private List<ChoiceItem> marriaryList;
	
	/**解析成功*/
	private final int getDicSuccess = 1;
	/**获取最新的数据记录成功*/
	private final int getNewInfoSuccess = 2;
	
	private Intent intent;
	private ConsultantUser cu;//咨询人相关信息
	private String serviceType;//服务类别
	/**
	 * Passed through unchanged to BookServiceActivity in goToBookTime.
	 */
	private String consultingPrice;//im价格，元
	/**
	 * Read with a default of 0 when the extra is absent, and forwarded as is.
	 */
	private int consultingIsVoluntary;//是否自定义价格
	
	private CustomProgressDialog p;
	
	private String focusAreaStr;//关注的问题
	private String moodStr;//心情
	private String helpTypeStr;//希望寻求的帮助
	private String durationStr;//期望时长
	private String contentStr;//描述期望的咨询内容
	private String sexStr;//性别
	private String ageStr;//年龄
	private String marriaryStr;//是否为恋爱状态
	
	/**
	 * Maximum length of the trimmed description; the counter text hardcodes the same 1000.
	 */
	private int count = 1000;//限制字数
	/**
	 * Characters left under the limit, recomputed on each edit; a negative value means the text is
	 * too long.
	 */
	private int size;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		// Sends a Umeng analytics event each time the screen is created.
		MobclickAgent.onEvent(context, "inBeginConsulting");
		
		// Progress dialog; handler dismisses it in the error and no-network cases, and only while
		// it is showing.
		p = AppUtils.createDialog(context);
		
		intent = getIntent();
		serviceType = intent.getStringExtra("type");
		consultingPrice = intent.getStringExtra("imPrice");
		consultingIsVoluntary = intent.getIntExtra("imIsVoluntary", 0);
		// The consultant arrives as a Serializable inside a nested bundle; without it cu stays
		// null and initData skips the header and the dictionary fetches.
		Bundle bundle = intent.getBundleExtra("bundle");
		if(bundle != null){
			cu = (ConsultantUser)bundle.getSerializable("cu");
		}
		
		// The layout must be set before initView, because findViewById searches this content view.
		setContentView(R.layout.begin_consulting);
		
		// initView has to run first, since initData writes into the views it looks up.
		initView();
		initData();
	}
	
	private void initView(){
		backLL = (LinearLayout)findViewById(R.id.back_ll);
		shareLL = (LinearLayout)findViewById(R.id.share_LL);
		centerTitle = (TextView)findViewById(R.id.center_title);
		// The share button of the shared title bar has no use on this screen.
		shareLL.setVisibility(View.GONE);
		userPhotoIV = (ImageView)findViewById(R.id.user_photo_iv);
		userNameTV = (TextView)findViewById(R.id.user_name_tv);
		descrTV = (TextView)findViewById(R.id.descr_tv);
		focusAreaLL = (LinearLayout)findViewById(R.id.focus_area_ll);
		focusAreaTV = (TextView)findViewById(R.id.focus_area_tv);
		moodLL = (LinearLayout)findViewById(R.id.mood_ll);
		moodTV = (TextView)findViewById(R.id.mood_tv);
		helpTypeLL = (LinearLayout)findViewById(R.id.help_type_ll);
		helpTypeTV = (TextView)findViewById(R.id.help_type_tv);
		durationLL = (LinearLayout)findViewById(R.id.duration_ll);
		durationTV = (TextView)findViewById(R.id.duration_tv);
		contentET = (EditText)findViewById(R.id.content_et);
		countLimitTV = (TextView)findViewById(R.id.text_count_limit_tv);
		sexLL = (LinearLayout)findViewById(R.id.sex_ll);
		sexTV = (TextView)findViewById(R.id.sex_tv);
		ageLL = (LinearLayout)findViewById(R.id.age_ll);
		ageTV = (TextView)findViewById(R.id.age_tv);
		marriaryLL = (LinearLayout)findViewById(R.id.marriary_ll);
		marriaryTV = (TextView)findViewById(R.id.marriary_tv);
		choiceLL = (LinearLayout)findViewById(R.id.choice_ll);
		choiceImg = (ImageView)findViewById(R.id.choice_img);
		roleTV = (TextView)findViewById(R.id.role_tv);
		commitButton = (Button)findViewById(R.id.commit_button);
		
		backLL.setOnClickListener(this);
		focusAreaLL.setOnClickListener(this);
		moodLL.setOnClickListener(this);
		helpTypeLL.setOnClickListener(this);
		durationLL.setOnClickListener(this);
		sexLL.setOnClickListener(this);
		ageLL.setOnClickListener(this);
		marriaryLL.setOnClickListener(this);
		choiceLL.setOnClickListener(this);
		roleTV.setOnClickListener(this);
		commitButton.setOnClickListener(this);
	}
	
	private void initData(){
		// The network call runs off the main thread; its result returns through handler as
		// getNewInfoSuccess.
		new Thread(getNewInfoRunnable).start();
		
		// Any type other than "voice" gets the picture title, matching goToBookTime, which maps
		// every other type to "im".
		if("voice".equals(serviceType)){
			centerTitle.setText(getResources().getString(R.string.consulting_type_voice));
		}else{
			centerTitle.setText(getResources().getString(R.string.consulting_type_picture));
		}
		
		if(cu != null){
			//咨询师头像
			if(cu.getUser() != null){
				// The stored photo path is appended to a fixed host prefix to form the image
				// address.
				ImageLoader.getInstance().displayImage("http://app.example"+cu.getUser().getPhoto(), userPhotoIV);
			}
			// The name gets the localized consultant suffix, with two spaces between.
			if(cu.getConsultant() != null){
				//咨询师姓名
				userNameTV.setText(cu.getConsultant().getName()+"  "+context.getResources().getString(R.string.consultant));
				//描述
				descrTV.setText(cu.getConsultant().getPrinciple());
			}
			
			//获取数据字典
			getDicContent();
		}
		
		// The watcher is attached after the fetch starts, but showInfo runs later on the main
		// thread, so text it loads is still counted.
		limitContent();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may update views.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The target list is chosen by the first item's choice code, not by which thread sent
			// it. For example, a list starting with a "mood" item becomes moodList. Empty lists
			// and unknown codes are dropped.
			case getDicSuccess:
				List<ChoiceItem> list = (List<ChoiceItem>)msg.obj;
				if(list.size() > 0){
					ChoiceItem ci = list.get(0);
					if(ci != null){
						if("focusArea".equals(ci.getChoiceCode())){
							focusAreaList = list;
						}else if("mood".equals(ci.getChoiceCode())){
							moodList = list;
						}else if("helpType".equals(ci.getChoiceCode())){
							helpTypeList = list;
						}else if("duration".equals(ci.getChoiceCode())){
							durationList = list;
						}else if("sex".equals(ci.getChoiceCode())){
							sexList = list;
						}else if("ageRange".equals(ci.getChoiceCode())){
							ageList = list;
						}else if("marriage".equals(ci.getChoiceCode())){
							marriaryList = list;
						}
					}
				}
				break;
			// A null record leaves the form at its defaults and service stays null.
			case getNewInfoSuccess:
				ConsultingService cs = (ConsultingService)msg.obj;
				if(cs != null){
					//展示信息
					showInfo(cs);
				}
				break;
			// The activity check avoids dismissing the dialog while the activity is finishing.
			case 100:
				if(p != null && p.isShowing() && !BeginConsultingActivity.this.isFinishing()){
					p.dismiss();
				}
				StringUtils.makeText(context, getResources().getString(R.string.error));
				break;
			// Posted by getNewInfoRunnable when the connectivity check fails.
			case 200:
				if(p != null && p.isShowing() && !BeginConsultingActivity.this.isFinishing()){
					p.dismiss();
				}
				StringUtils.makeText(context, getResources().getString(R.string.no_net));
			default:
				break;
			}
		}
	};
	
	/**
	 * Posts getNewInfoSuccess even when the returned record is null; handler ignores a null
	 * record.
	 */
	Runnable getNewInfoRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(NetUtils.checkNetworkConnection(context)){
				ConsultingService cs = WarmApplication.webInterface.getNewConsultingServiceInfo();
				Message msg = new Message();
				msg.what = getNewInfoSuccess;
				msg.obj = cs;
				handler.sendMessage(msg);
			}else{
				handler.sendEmptyMessage(200);
			}
		}
	};
	
	/**
	 * 使用TextWatcher获取内容中的值
	 */
	private void limitContent() {
		TextWatcher cWatcher = new TextWatcher() 
		{  
		    private CharSequence temp;  
		    private int selectionStart ;  
		    private int selectionEnd ;  

		    @Override  
		    public void onTextChanged(CharSequence s, int start, int before,int count) 
		    {  
		        // Stores a trimmed copy, so leading and trailing spaces do not count toward the
		        // limit.
		        temp = s.toString().trim();
		    }  

		    @Override  
		    public void beforeTextChanged(CharSequence s, int start, int count,  int after){}  

		    @Override  
		    public void afterTextChanged(Editable s) 
		    {  
		        // Example: typing into 1000 trimmed characters gives 1001, so size is -1 and the
		        // else branch trims the text.
		        size = BeginConsultingActivity.this.count - temp.length();
		        if(size >= 0){
		        	countLimitTV.setText(temp.length()+"/1000");
		        }else{
		        	 // Removes the text from just before the cursor to the selection end, writes
		        	 // it back and moves the cursor left by one.
		        	 selectionStart = contentET.getSelectionStart();
		             selectionEnd= contentET.getSelectionEnd();
		             s.delete(selectionStart-1, selectionEnd);
		             contentET.setText(s);
		             contentET.setSelection(selectionStart-1);
		             countLimitTV.setText("1000/1000");
		        }
		    }  
		};  
		contentET.addTextChangedListener(cWatcher);
	}
	
	/**
	 * Seven independent threads; their results can arrive in any order, and handler routes each by
	 * its code.
	 */
	private void getDicContent(){
		new getDictoaryThread("focusArea").start();
		new getDictoaryThread("mood").start();
		new getDictoaryThread("helpType").start();
		new getDictoaryThread("duration").start();
		new getDictoaryThread("sex").start();
		new getDictoaryThread("ageRange").start();
		new getDictoaryThread("marriage").start();
	}
	
	/**
	 * Packs the consultant and the filled record into a bundle, forwards the price extras, and
	 * sets the service type to "voice" or, for anything else, "im".
	 */
	private void goToBookTime(String serviceType,ConsultingService cs){
		Intent intent = new Intent(context,BookServiceActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("cu", cu);
		bundle.putSerializable("cs", cs);
		intent.putExtra("bundle", bundle);
		intent.putExtra("imPrice", consultingPrice);
		intent.putExtra("imIsVoluntary", consultingIsVoluntary);
		if("voice".equals(serviceType)){
			intent.putExtra("serviceType", "voice");
		}else{
			intent.putExtra("serviceType", "im");
		}
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		
		// Each choice row works the same way. If its list has not arrived, a toast is shown and
		// only that dictionary is fetched again, so the user must tap again once it arrives.
		// Otherwise a DicDialog opens with the row's current text as the preselection.
		switch (v.getId()) {
		case R.id.back_ll:
			this.finish();
			break;
		case R.id.focus_area_ll:
			if(focusAreaList == null || focusAreaList.size() == 0){
				//弹出警告，并从新获取数据
				StringUtils.makeText(context, getResources().getString(R.string.begin_consulting_get_info_fail));
				new getDictoaryThread("focusArea").start();
			}else{
				showDicDialog(focusAreaList,focusAreaTV,focusAreaTV.getText().toString().trim());
			}
			break;
		case R.id.mood_ll:
			if(moodList == null || moodList.size() == 0){
				//弹出警告，并从新获取数据
				StringUtils.makeText(context, getResources().getString(R.string.begin_consulting_get_info_fail));
				new getDictoaryThread("mood").start();
			}else{
				showDicDialog(moodList,moodTV,moodTV.getText().toString().trim());
			}
			break;
		case R.id.help_type_ll:
			if(helpTypeList == null || helpTypeList.size() == 0){
				//弹出警告，并从新获取数据
				StringUtils.makeText(context, getResources().getString(R.string.begin_consulting_get_info_fail));
				new getDictoaryThread("helpType").start();
			}else{
				showDicDialog(helpTypeList,helpTypeTV,helpTypeTV.getText().toString().trim());
			}
			break;
		case R.id.duration_ll:
			if(durationList == null || durationList.size() == 0){
				//弹出警告，并从新获取数据
				StringUtils.makeText(context, getResources().getString(R.string.begin_consulting_get_info_fail));
				new getDictoaryThread("duration").start();
			}else{
				showDicDialog(durationList,durationTV,durationTV.getText().toString().trim());
			}
			break;
		case R.id.sex_ll:
			if(sexList == null || sexList.size() == 0){
				//弹出警告，并从新获取数据
				StringUtils.makeText(context, getResources().getString(R.string.begin_consulting_get_info_fail));
				new getDictoaryThread("sex").start();
			}else{
				showDicDialog(sexList,sexTV,sexTV.getText().toString().trim());
			}
			break;
		case R.id.age_ll:
			if(ageList == null || ageList.size() == 0){
				//弹出警告，并从新获取数据
				StringUtils.makeText(context, getResources().getString(R.string.begin_consulting_get_info_fail));
				new getDictoaryThread("ageRange").start();
			}else{
				showDicDialog(ageList,ageTV,ageTV.getText().toString().trim());
			}
			break;
		case R.id.marriary_ll:
			if(marriaryList == null || marriaryList.size() == 0){
				//弹出警告，并从新获取数据
				StringUtils.makeText(context, getResources().getString(R.string.begin_consulting_get_info_fail));
				new getDictoaryThread("marriage").start();
			}else{
				showDicDialog(marriaryList,marriaryTV,marriaryTV.getText().toString().trim());
			}
			break;
		case R.id.choice_ll:
			// Unticking disables the commit button and shows an alert; ticking again re-enables
			// it.
			if(isSelect == true){
				isSelect = false;
				choiceImg.setImageResource(R.drawable.explain_dream_no_point_nomal);
				commitButton.setEnabled(false);
				commitButton.setBackgroundResource(R.drawable.button_unenabled);
				new AlertMessageDialog(context,R.style.shareDialog,
						getResources().getString(R.string.begin_consulting_no_role_msg),getResources().getString(R.string.back)).show();
			}else{
				isSelect = true;
				choiceImg.setImageResource(R.drawable.explain_dream_no_point_selected);
				commitButton.setEnabled(true);
				commitButton.setBackgroundResource(R.drawable.button_bg);
			}
			break;
		case R.id.role_tv:
			// Opens the consulting rules page in the in-app web view.
			Intent joinUsIntent = new Intent(context,WebviewActivity.class);
			joinUsIntent.putExtra("title", context.getResources().getString(R.string.begin_consulting_role_title));
			joinUsIntent.putExtra("url", Constant.consultingRole);
			context.startActivity(joinUsIntent);
			break;
		case R.id.commit_button:
			// The user's answer is read in the dismiss listener through isOk. Registering it after
			// show still works, because dismissal happens later.
			final CommitBegionConsultDialog beginDialog = new CommitBegionConsultDialog(context,R.style.shareDialog);
			beginDialog.show();
			beginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Only a confirmed dialog proceeds. The form is saved into service, created
					// first if the fetch gave none, then passed to booking. This screen finishes,
					// so backing out of booking does not return here.
					if(beginDialog.isOk()){
						//跳转至预约界面
						focusAreaStr = focusAreaTV.getText().toString().trim();
						moodStr = moodTV.getText().toString().trim();
						helpTypeStr = helpTypeTV.getText().toString().trim();
						durationStr = durationTV.getText().toString().trim();
						contentStr = contentET.getText().toString().trim();
						sexStr = sexTV.getText().toString().trim();
						ageStr = ageTV.getText().toString().trim();
						marriaryStr = marriaryTV.getText().toString().trim();
						
						if(service == null){
							service = new ConsultingService();
						}
						saveConsultingRecord(service);
						
						goToBookTime(serviceType,service);
						
						BeginConsultingActivity.this.finish();
					}
				}
			});
			break;
		}
	}
	
	/**
	 * 展示返回的数据信息
	 */
	private void showInfo(ConsultingService cs){
		// Keeps the fetched record so a later save updates it instead of a new one.
		this.service = cs;
		
		String title1 = getResources().getString(R.string.begin_consulting_title1);
		String title2 = getResources().getString(R.string.begin_consulting_title2);
		String title3 = getResources().getString(R.string.begin_consulting_title3);
		String title4 = getResources().getString(R.string.begin_consulting_title4);
		
		if(cs != null){
			// Empty values leave the view's current text in place.
			if(StringUtils.isNotNull(cs.getContent())){
				contentET.setText(cs.getContent());
			}
			if(cs.getItems() != null){
				for(ConsultingItem ci:cs.getItems()){
					// Items are matched by comparing their titles with the localized title
					// strings, so only items whose titles equal these resources fill a row.
					if(title1.equals(ci.getTitle())){
						if(StringUtils.isNotNull(ci.getContent())){
							focusAreaTV.setText(ci.getContent());
						}
					}
					if(title2.equals(ci.getTitle())){
						if(StringUtils.isNotNull(ci.getContent())){
							moodTV.setText(ci.getContent());
						}
					}
					if(title3.equals(ci.getTitle())){
						if(StringUtils.isNotNull(ci.getContent())){
							helpTypeTV.setText(ci.getContent());
						}
					}
					if(title4.equals(ci.getTitle())){
						if(StringUtils.isNotNull(ci.getContent())){
							durationTV.setText(ci.getContent());
						}
					}
				}
			}
			if(cs.getCharacter() != null){
				if(StringUtils.isNotNull(cs.getCharacter().getSex())){
					// Only "M" shows the man label; any other non-empty value shows the women
					// label.
					if("M".equals(cs.getCharacter().getSex())){
						sexTV.setText(getResources().getString(R.string.man));
					}else{
						sexTV.setText(getResources().getString(R.string.women));
					}
				}
				if(StringUtils.isNotNull(cs.getCharacter().getAge())){
					ageTV.setText(cs.getCharacter().getAge());
				}
				if(StringUtils.isNotNull(cs.getCharacter().getRelationship())){
					marriaryTV.setText(cs.getCharacter().getRelationship());
				}
			}
		}
	}
	
	/**
	 * 保存最新的记录
	 */
	private void saveConsultingRecord(ConsultingService cs){
		// Guard only; the single caller passes service after making it non-null.
		if(cs == null){
			cs = new ConsultingService();
		}
		String title1 = getResources().getString(R.string.begin_consulting_title1);
		String title2 = getResources().getString(R.string.begin_consulting_title2);
		String title3 = getResources().getString(R.string.begin_consulting_title3);
		String title4 = getResources().getString(R.string.begin_consulting_title4);
		// Rows still showing this label count as unfilled and are left out of the record.
		String noSet = getResources().getString(R.string.no_set);
		
		focusAreaStr = focusAreaTV.getText().toString().trim();
		moodStr = moodTV.getText().toString().trim();
		helpTypeStr = helpTypeTV.getText().toString().trim();
		durationStr = durationTV.getText().toString().trim();
		contentStr = contentET.getText().toString().trim();
		sexStr = sexTV.getText().toString().trim();
		ageStr = ageTV.getText().toString().trim();
		marriaryStr = marriaryTV.getText().toString().trim();
		
		//描述
		cs.setContent(contentStr);
		//选择项
		List<ConsultingItem> list = new ArrayList<ConsultingItem>();
		if(StringUtils.isNotNull(focusAreaStr) && !noSet.equals(focusAreaStr)){
			// The item keeps the type, sequence and title from its first creation; later saves
			// only change its content.
			if(ci1 == null){
				ci1 = new ConsultingItem();
				ci1.setType(Constant.dreamTypeChoice);
				ci1.setMastSeq(1);
				ci1.setSubSeq(0);
				ci1.setTitle(title1);
			}
			ci1.setContent(focusAreaStr);
			list.add(ci1);
		}
		if(StringUtils.isNotNull(moodStr) && !noSet.equals(moodStr)){
			if(ci2 == null){
				ci2 = new ConsultingItem();
				ci2.setType(Constant.dreamTypeChoice);
				ci2.setMastSeq(2);
				ci2.setSubSeq(0);
				ci2.setTitle(title2);
			}
			ci2.setContent(moodStr);
			list.add(ci2);
		}
		if(StringUtils.isNotNull(helpTypeStr) && !noSet.equals(helpTypeStr)){
			if(ci3 == null){
				ci3 = new ConsultingItem();
				ci3.setType(Constant.dreamTypeChoice);
				ci3.setMastSeq(3);
				ci3.setSubSeq(0);
				ci3.setTitle(title3);
			}
			ci3.setContent(helpTypeStr);
			list.add(ci3);
		}
		if(StringUtils.isNotNull(durationStr) && !noSet.equals(durationStr)){
			if(ci4 == null){
				ci4 = new ConsultingItem();
				ci4.setType(Constant.dreamTypeChoice);
				ci4.setMastSeq(4);
				ci4.setSubSeq(0);
				ci4.setTitle(title4);
			}
			ci4.setContent(durationStr);
			list.add(ci4);
		}
		// Replaces whatever items the fetched record carried.
		cs.setItems(list);
		
		//个人信息
		if(cc == null){
			cc = new ConsultingCharacter();
		}
		if(StringUtils.isNotNull(sexStr) && !noSet.equals(sexStr)){
			// Sex is stored as "M" when the text equals the man label, and as "F" for any other
			// filled value.
			if(getResources().getString(R.string.man).equals(sexStr)){
				cc.setSex("M");
			}else{
				cc.setSex("F");
			}
		}
		if(StringUtils.isNotNull(ageStr) && !noSet.equals(ageStr)){
			cc.setAge(ageStr);
		}
		if(StringUtils.isNotNull(marriaryStr) && !noSet.equals(marriaryStr)){
			cc.setRelationship(marriaryStr);
		}
		cs.setCharacter(cc);
	}
	
	/**
	 * Fetches one dictionary by code. With no network or a null result nothing is posted, so the
	 * matching list stays null and the next tap on the row retries.
	 */
	class getDictoaryThread extends Thread{
		private String code;
		public getDictoaryThread(String code){
			this.code = code;
		}
		@Override
		public void run() {
			// The run of a Thread built without a Runnable does nothing, so only the fetch below
			// has effect.
			super.run();
			if(NetUtils.checkNetworkConnection(context)){
				List<ChoiceItem> list = WarmApplication.webInterface.getDectoarys(code);
				if(list != null){
					Message msg = new Message();
					msg.what = getDicSuccess;
					msg.obj = list;
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * The dialog gets the options, the TextView to write the choice into, and the current text as
	 * the selection.
	 */
	private void showDicDialog(List<ChoiceItem> list,TextView showTV,String selectStr){
		DicDialog dicDialog = new DicDialog(context,R.style.shareDialog,list,showTV,null,selectStr);
		dicDialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause for Umeng session tracking.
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
	}
}
