/*
 * Lets a consultant mark which half-hour-style service slots they will work over a seven-day
 * window starting today, then upload the choices. onResume calls initData, which resets the view
 * to today and starts getSchedulerRunnable on a worker thread; its result lands in the shared list
 * field and a message to handler, which builds a DateAdapter for the day chosen by currentLong.
 * Tapping a cell flips the slot's toWork flag through selectDate or notSelectDate and sets
 * showDialog, so leaving the screen first asks whether to save. Saving runs
 * commitSchedulerRunable, which posts the whole list and reports back through the same handler.
 */
package com.renritor.warmapp.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.DateAdapter;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.dialog.SetTimeDialog;
import com.renritor.warmapp.entity.ServiceScheduler;
import com.renritor.warmapp.entity.httpEntity.HttpResult;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

/**
 * 咨询师中心选择咨询时间
 */
public class SetTimeActivity extends Activity implements View.OnClickListener {

	private LinearLayout backLL;
	private LinearLayout shareLL;
	private TextView centerTitle;
	private Context context;
	private GridView gridView;

	//下一天
	private ImageView nextImage;
	//上一天
	private ImageView prevImage;
	//日期
	private TextView dateTV;
	//上一天或下一天用作标记的变量
	private long currentLong;
	//当前选择到的日期
	private String dateStr;
	//日期所对应的时间集合
	private List<ServiceScheduler> list;
	//日期适配器
	private DateAdapter adapter;
	//当前所选时间集合
	private List<ServiceScheduler> currentDayList;
	
	//今天的long值
	private long todayLong;
	
	private Button commitButton;
	private CustomProgressDialog progressDialog;
	
	private boolean showDialog=false;
	
	/**
	 * 获取时间成功
	 */
	private final int getSchedulerSuccess=1;
	
	/**
	 * 提交时间成功
	 */
	private final int commitSchedulerSuccess=2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Created before any view exists, because initData shows it and every handler branch
		// dismisses it.
		progressDialog=AppUtils.createDialog(context);
		setContentView(R.layout.set_time);
		initView();
        
        // From API 23 RECORD_AUDIO is requested at runtime when not yet granted; the answer
        // arrives in onRequestPermissionsResult under request code AUDIO.
        if (Build.VERSION.SDK_INT >= 23) {
            //先判断是否有权限
            String[] mPermissionList = new String[]{Manifest.permission.RECORD_AUDIO};
            for (String permission : mPermissionList) {
                int checkPermission = checkSelfPermission(permission);
                 if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(mPermissionList, AUDIO);
                 }
            }
        }
	}
	
	private static final int AUDIO = 257;
     /**
     * 获取权限结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == AUDIO) {
            // permissions and grantResults are parallel arrays, so index i pairs each permission
            // with its outcome; a refused microphone only produces a long toast, and any other
            // permission is handed to the superclass.
            for (int i = 0; i < permissions.length; i++) {
                switch (permissions[i]) {
                    case Manifest.permission.RECORD_AUDIO: {
                        //录音权限
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            //未获取到录音权限时提示用户
                            Toast.makeText(SetTimeActivity.this, "禁用麦克风权限会导致无法录音请在系统中开启", Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                    default:
                        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                        break;
                }
            }
        }
    }

	/**
	 * Only looks up views; listeners, dates and the network load are set in initData, which runs
	 * on every resume.
	 */
	private void initView() {
		centerTitle = (TextView) findViewById(R.id.center_title);
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		shareLL = (LinearLayout) findViewById(R.id.share_LL);
		gridView = (GridView) findViewById(R.id.gird_view);
		prevImage = (ImageView) findViewById(R.id.prev_img);
		nextImage = (ImageView) findViewById(R.id.next_img);
		dateTV = (TextView) findViewById(R.id.date_tv);
		commitButton = (Button) findViewById(R.id.commit_button);
	}

	private void initData() {
		centerTitle.setText(context.getResources().getString(
				R.string.consultant_set_time));
		backLL.setOnClickListener(this);
		nextImage.setOnClickListener(this);
		prevImage.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		shareLL.setVisibility(View.GONE);
		// Formatting now as yyyy-MM-dd and parsing it back drops the time of day, so todayLong and
		// currentLong differ by whole days and canPrev can compare them with ==.
		todayLong = DateUtils.parseDate(DateUtils.parseString(new Date(),
				"yyyy-MM-dd"), "yyyy-MM-dd").getTime();
		currentLong = todayLong;
		dateStr = getDate(currentLong);
		dateTV.setText(dateStr + "");
		progressDialog.show();
		new Thread(getSchedulerRunnable).start();
	}

	/**
	 * Created on the UI thread, so every branch below runs there even when a worker thread sends
	 * the message. Codes: getSchedulerSuccess, commitSchedulerSuccess, 200 for no network, 100 for
	 * a server error whose text may be in obj.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case getSchedulerSuccess:
				if(progressDialog!=null && progressDialog.isShowing() 
						&&!isFinishing())
					progressDialog.dismiss();
				// A successful response with no slots is still shown as an error and no adapter is
				// built, so the arrow buttons stay inert.
				if (list==null ||list.size()==0) {
					StringUtils.makeText(context, getResources().getString(
							R.string.error));
				}else {
					getSchedulerSuccess();
				}
				break;
				
			case commitSchedulerSuccess:
				if(progressDialog!=null && progressDialog.isShowing() 
						&&!isFinishing())
					progressDialog.dismiss();
				String result=(String)msg.obj;
				// The server answers the literal string "true" on success; clearing showDialog
				// lets back leave without the save prompt. Any other text is shown to the user as
				// is.
				if ("true".equals(result)) {
					showDialog=false;
					StringUtils.makeText(context, context.getResources().getString(R.string.reset_success));
					
				}else {
					StringUtils.makeText(context, result);
				}
				break;
				
			case 200:
				if(progressDialog!=null && progressDialog.isShowing()
						&&!isFinishing())
					progressDialog.dismiss();
				StringUtils.makeText(context, getResources().getString(
						R.string.no_net));
				break;
				
			case 100:
				String str = null;
				if (msg.obj != null) {
					str = (String) msg.obj;
				}
				if(progressDialog!=null && progressDialog.isShowing() 
						&&!isFinishing())
					progressDialog.dismiss();
				if (str != null) {
					StringUtils.makeTextLong(context, str);
				} else {
					StringUtils.makeText(context, getResources().getString(
							R.string.error));
				}
				break;
			}
		}
	};

	/**
	 * 根据日期从list中筛选出预约和工作状态
	 * */
	private void getSchedulerSuccess() {
		// Narrows the full seven-day list to the slots of currentLong's day before handing them to
		// a fresh adapter; setNextPrev is refreshed here too, because the arrows depend on
		// currentLong.
		currentDayList = AppUtils.getDateByDay(currentLong, list);
		currentDayList=AppUtils.changeCurrentList(currentDayList);
		setNextPrev(currentLong);
		adapter = new DateAdapter(context, currentDayList,true);
		gridView.setAdapter(adapter);
		adapterChange();
	}
	
	/**
	 * 日期Adapter监听
	 * */
	private void adapterChange() {
		adapter.setOnDateClickListener(new DateAdapter.DateClickListener() {
			
			// The returned code tells the adapter what happened: 0 when the slot is reserved or
			// timed out and nothing changes, 2 when a working slot is switched off, 1 when a free
			// slot is switched on. showDialog is set even for code 0.
			@Override
			public int onClick(List<ServiceScheduler> list,View view, int position) {
				int clickStatus=1;
				showDialog =true;
				final TextView titleView=(TextView) view.findViewById(R.id.text_tv);
				final TextView stateTV=(TextView) view.findViewById(R.id.text_state_tv);
				final RelativeLayout layout=(RelativeLayout) view.findViewById(R.id.text_ll);
				ServiceScheduler scheduler=list.get(position);
				if (scheduler.getReserved()!=0 
						||scheduler.getIsTimeOut()!=0) {
					clickStatus = 0;
				} else if(scheduler.getToWork()==1){
					notSelectDate(layout, titleView,stateTV, scheduler.getStartTime(),list);
					clickStatus=2;
				}else {
					selectDate(layout, titleView, stateTV, scheduler.getStartTime(),list);
				}
				return clickStatus;
			}
		});

	}
	
	/**
	 * 日期被选择之后
	 * */
	private void selectDate(RelativeLayout layout,TextView titleView,TextView stateView,String startTime,List<ServiceScheduler> list) {
		// The cell is restyled only when its title view exists, but the toWork flag is set either
		// way.
		if (titleView != null) {
			layout.setBackgroundResource(R.drawable.backend_3f907e_0dp);
			titleView.setTextColor(context.getResources().getColor(R.color.white));
			stateView.setText(context.getResources().getString(R.string.c_you_select));
			stateView.setTextColor(context.getResources().getColor(R.color.white));
		}
		ServiceScheduler itemT=getDateItemByTime(startTime, list);
		if (itemT!=null) {
			itemT.setToWork(1);
		}
	}
	
	/**
	 * 日期被取消后
	 * */
	private void notSelectDate(RelativeLayout layout,TextView titleView,TextView stateView,String startTime,List<ServiceScheduler> list) {
		if (titleView != null) {
			layout.setBackgroundResource(R.drawable.border_f2f2f2_0dp);
			layout.setBackgroundColor(context.getResources().getColor(R.color.white));
			titleView.setTextColor(context.getResources().getColor(R.color.main_text_color));
			stateView.setText(context.getResources().getString(R.string.c_no_book));
			stateView.setTextColor(context.getResources().getColor(R.color.main_text_color));
		}
		ServiceScheduler itemT=getDateItemByTime(startTime, list);
		if (itemT!=null) {
			itemT.setToWork(0);
		}
	}
	
	/**
	 * Linear search returning the first slot whose start time matches exactly, or null when none
	 * does.
	 */
	private ServiceScheduler getDateItemByTime(String startTime,List<ServiceScheduler> list) {
		ServiceScheduler itemT=null;
		for (ServiceScheduler item : list) {
			if (item.getStartTime().equals(startTime)) {
				itemT = item;
				break;
			}
		}
		return itemT;
	}

	/**
	 * Builds a label such as weekday followed by "3月15日" from the same instant.
	 */
	private String getDate(long date) {
		return DateUtils.getWeekDay(context, new Date(date))
				+ DateUtils.getMonth(new Date(date)) + "月"
				+ DateUtils.getDay(new Date(date)) + "日";
	}

	/**
	 * 是否可以选择下一天
	 * */
	private boolean canNext(long date) {
		long oneDay = 24 * 60 * 60 * 1000;
		// Integer division counts whole days from today: 5 days ahead gives 5 and allows another
		// step, 6 ahead gives 6 and stops, so the user can reach today plus six, the seven days
		// requested from the server.
		long value = (date - todayLong) / oneDay;
		if (value < 6) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 是否可以选择上一天
	 * */
	private boolean canPrev(long date) {
		// Exact equality works only because currentLong moves from todayLong in whole-day steps.
		if (date==todayLong) {
			return false;
		}else {
			return true;
		}
	}
	
	private void setNextPrev(long date) {
		if (canPrev(date)) {
			prevImage.setImageResource(R.drawable.date_pre_img);
			prevImage.setEnabled(true);
		}else {
			prevImage.setImageResource(R.drawable.date_pre_not_img);
			prevImage.setEnabled(false);
		}
		if (canNext(date)) {
			nextImage.setImageResource(R.drawable.date_next_img);
			nextImage.setEnabled(true);
		}else {
			nextImage.setImageResource(R.drawable.date_next_not_img);
			nextImage.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			if (showDialog) {
				showDialog();
			} else {
				finish();
			}
			break;
			
		case R.id.commit_button:
			progressDialog.show();
			new Thread(commitSchedulerRunable).start();
			break;

		case R.id.next_img:
			// Ignored until the first load has built the adapter, since list and adapter are still
			// unset.
			if (adapter == null) break;
			// One day is 86,400,000 ms, which fits in an int before being added to the long.
			currentLong = currentLong + 1000 * 60 * 60 * 24;
			setNextPrev(currentLong);
			dateStr = getDate(currentLong);
			dateTV.setText(dateStr + "");
			currentDayList = AppUtils.getDateByDay(currentLong, list);
			currentDayList=AppUtils.changeCurrentList(currentDayList);
			// Reuses the existing adapter and swaps in the new day's slots instead of creating a
			// new one.
			adapter.notify(currentDayList);
			break;
		case R.id.prev_img:
			if (adapter == null) break;
			currentLong = currentLong - 1000 * 60 * 60 * 24;
			setNextPrev(currentLong);
			dateStr = getDate(currentLong);
			dateTV.setText(dateStr + "");
			currentDayList = AppUtils.getDateByDay(currentLong, list);
			currentDayList=AppUtils.changeCurrentList(currentDayList);
			adapter.notify(currentDayList);
			break;
		default:
			break;
		}
	}

	Runnable getSchedulerRunnable = new Runnable() {

		@Override
		public void run() {
			Message message;
			if (NetUtils.checkNetworkConnection(context)) {
				// The token is read from stored preferences under the Constant.mUsername key.
				String token =FileUtils.getMessage(WarmApplication.spf1,
						Constant.mUsername);
				// Asks for 7 days starting from today's date string, matching the range canNext
				// allows.
				HttpResult<List<ServiceScheduler>> httpResult = WarmApplication.webInterface.getServiceSchedulerList(token, 
						DateUtils.parseString(new Date(), "yyyy-MM-dd"), 7, "");
				if (httpResult.getCode() == 200) {
					// Assigned on the worker thread; the UI thread reads list only after the
					// handler message arrives.
					list = httpResult.getResult();
					handler.sendEmptyMessage(getSchedulerSuccess);
				} else {
					String str = httpResult.getStr();
					message = new Message();
					message.obj = str;
					message.what = 100;
					handler.sendMessage(message);
				}
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	};

	Runnable commitSchedulerRunable = new Runnable() {

		Message message;
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				// The full list is uploaded, not just the day on screen, so changes made on other
				// days are sent as well.
				String result=WarmApplication.webInterface.commitServiceScheduler(list);
					if (StringUtils.isNotNull(result)) {
						message=new Message();
						message.obj=result;
						message.what=commitSchedulerSuccess;
						handler.sendMessage(message);
					}else {
						// A null or empty reply sends code 100 with no obj, which the handler
						// shows as the generic error.
						handler.sendEmptyMessage(100);
					}
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	};
	
	private void showDialog() {
		SetTimeDialog setTimeDialog=new SetTimeDialog(context, R.style.shareDialog);
		setTimeDialog.show();
		setTimeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Confirming saves in the background without showing the progress dialog, which
				// the handler tolerates because it checks isShowing; declining closes the screen
				// and the edits are not sent.
				if (setTimeDialog.isOk()) {
					new Thread(commitSchedulerRunable).start();
				} else {
					finish();
				}
			}
		});
	}

	
	@Override
	public void onBackPressed() {
		if (showDialog) {
			showDialog();
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		// Runs on every resume, so returning to the screen reloads the schedule and resets the
		// shown day to today.
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
	
}
