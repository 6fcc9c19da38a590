/*
 * Shows the user's paged message list in a pull-to-refresh view and, when an item is tapped, opens
 * the screen that fits the message's type. onRefresh and onLoad fetch page 1 or the next page into
 * listPL and mark those messages read on the server; onRefreshView and onLoadView then copy listPL
 * into list, which the adapter displays, or show an error, empty or no-network state. Taps on
 * dream and consulting messages start worker threads that fetch the full record and post it to
 * handler under a what code, and handler chooses the activity to open. A broadcast receiver,
 * registered in onCreateView and unregistered in onDestroy, scrolls the list to the top and
 * reloads it.
 */
package com.renritor.warmapp.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.CallDetailActivity;
import com.renritor.warmapp.activity.ChatActivity;
import com.renritor.warmapp.activity.ConsultGetDreamActivity;
import com.renritor.warmapp.activity.ConsultantEvaluateAcitivity;
import com.renritor.warmapp.activity.DreamDetailActivity;
import com.renritor.warmapp.activity.DreamDetailActivity2;
import com.renritor.warmapp.activity.DreamDetailActivity3;
import com.renritor.warmapp.activity.DreamDetailConsultActivity;
import com.renritor.warmapp.activity.EvaluateActivity;
import com.renritor.warmapp.activity.EvaluateDetailActivity;
import com.renritor.warmapp.activity.ForumDetailActivity;
import com.renritor.warmapp.activity.HomeActivity;
import com.renritor.warmapp.activity.IndexActiviy;
import com.renritor.warmapp.activity.MyCouponActivity;
import com.renritor.warmapp.activity.WebviewActivity;
import com.renritor.warmapp.adapter.MessageAdapter;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.pelleria.lib.util.entity.consultant.ConsultingRecord;
import com.pelleria.lib.util.entity.consultant.ConsultingService;
import com.renritor.warmapp.entity.DreamRecord;
import com.renritor.warmapp.entity.Message;
import com.renritor.warmapp.entity.ServiceComment;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MessageFragment extends Fragment implements PullToRefreshBase.OnRefreshListener, View.OnClickListener{
	private Context context;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private MessageAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is only changed in place with clear and addAll, so
	 * the adapter keeps seeing the same instance.
	 */
	private List<Message> list = new ArrayList<Message>();
	/**
	 * Page most recently fetched by onRefresh or onLoad; null means the fetch failed and an empty
	 * list means no messages, and the view callbacks report these two cases differently.
	 */
	private List<Message> listPL;
	/**
	 * 1-based page index: onRefresh resets it to 1 and each onLoad adds 1, so after a refresh and
	 * two loads it asks for page 3 with 20 messages per page.
	 */
	private int currentPage = 1;
	private int count = 20;
	private MyReceiver receiver;
	private LinearLayout noDateLL;
	private TextView noDateText;
	private Button reLoadButton;
	private CustomProgressDialog progressDialog;
	/**
	 * Read once when the view is created; it decides which screen a closed-consulting message
	 * opens.
	 */
	private boolean isConsultant;
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 
	        context = getActivity();
	        progressDialog = AppUtils.createDialog(context);
	        View v = inflater.inflate(R.layout.message, null, false);
	        pullListView = (PullToRefreshListView) v.findViewById(R.id.collect_list_view);
	        noDateLL = (LinearLayout) v.findViewById(R.id.no_data_ll);
	        noDateText = (TextView) v.findViewById(R.id.no_date_text);
	        reLoadButton = (Button) v.findViewById(R.id.reLoad_button);
	        pullListView.setOnRefreshListener(this);
	        listView = pullListView.getRefreshableView();
	        // The adapter is built around list, so later changes to list show up once the adapter
	        // is notified.
	        adapter = new MessageAdapter(context, list);
	        listView.setAdapter(adapter);
	        // The reload button, onResume and the broadcast receiver all reload the list with this
	        // same setRefreshing(false) call.
	        pullListView.setRefreshing(false);
	        reLoadButton.setOnClickListener(this);
	        listItemClick();
	        // Comparing against the literal "true" leaves isConsultant false when the stored value
	        // is missing or is any other string.
	        if("true".equals(FileUtils.getMessage(WarmApplication.spf1, Constant.isConsultant))){
	    		isConsultant = true;
	    	}
	        // The receiver is registered on the activity context and must be unregistered in
	        // onDestroy with that same context.
	        receiver = new MyReceiver(); 
			IntentFilter filter = new IntentFilter();
			filter.addAction(Constant.reFrashMessageList);
			context.registerReceiver(receiver, filter);
	        return v;
	    }
	 
	 private void listItemClick(){
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
				Message msg = (Message) parent.getItemAtPosition(position);
				if(msg != null && msg.getMessageType() != null){
					// A "true" per-instance flag is consumed here: it is cleared and
					// isRefrashMessageList is set, so the next onResume reloads the list.
					if("true".equals(FileUtils.getMessage(WarmApplication.spf1, "consultingMessageNeedPoint"+msg.getInstanceId()))){
						FileUtils.addMessage(WarmApplication.spf1, Constant.isRefrashMessageList, "true");
						FileUtils.addMessage(WarmApplication.spf1, "consultingMessageNeedPoint"+msg.getInstanceId(), "");
					}
					// Forum replies and thanks open the post, and the post id is passed as a
					// string.
					if(msg.getMessageType().equals(Constant.messageNewReply) || msg.getMessageType().equals(Constant.messageNewThanks)){
						Intent intent = new Intent(context,ForumDetailActivity.class);
						intent.putExtra("postId", msg.getExtras().getPostId()+"");
						startActivity(intent);
					}else if(msg.getMessageType().equals(Constant.messageDreamReplied)){
						if(msg.getExtras() != null){
							// Dream replies look up the dream by the service id in the extras, not
							// by the message's instance id.
							new getDreamThread(msg.getExtras().getDreamServiceId(), Constant.messageDreamReplied).start();
						}
					}else if(msg.getMessageType().equals(Constant.messageBeFollowed)){
						if(msg.getExtras() != null){
							Intent intent = new Intent(context,HomeActivity.class);
							intent.putExtra("userName", msg.getExtras().getBeFollowedUserName());
							startActivity(intent);
						}
					}else if(Constant.messageDreamWaiting.equals(msg.getMessageType())){
						new getDreamThread(msg.getInstanceId(), Constant.messageDreamWaiting).start();
					}else if(msg.getMessageType().equals(Constant.messageSlide)){
						// Slide messages open no activity; they send a broadcast for another
						// component to handle.
						Intent intent = new Intent(Constant.turnToSlider);
				        context.sendBroadcast(intent);
					}else if(msg.getMessageType().equals(Constant.messageCouponGet) || msg.getMessageType().equals(Constant.messageCouponExpired) || msg.getMessageType().equals(Constant.messageCouponExpiring)){
						Intent intent = new Intent(context,MyCouponActivity.class);
						startActivity(intent);
					}else if(Constant.messageConsultingClosed.equals(msg.getMessageType())){
						new getConsultThread(msg.getInstanceId(), Constant.messageConsultingClosed).start();
					}else if(Constant.messageConsultingReplied.equals(msg.getMessageType())){
						new getConsultThread(msg.getInstanceId(), Constant.messageConsultingReplied).start();
					}else if(Constant.messageConsultingWaiting.equals(msg.getMessageType())){
						// Waiting consulting messages reuse the replied path, so they open the
						// call or chat screen for the consultation.
						new getConsultThread(msg.getInstanceId(), Constant.messageConsultingReplied).start();
					}else if(Constant.messageToCommentConsulting.equals(msg.getMessageType())){
						new getConsultThread(msg.getInstanceId(), Constant.messageToCommentConsulting).start();
					}else if(Constant.messageDreamCommented.equals(msg.getMessageType())){
						new getDreamThread(msg.getInstanceId(), Constant.messageDreamCommented).start();
					}else if(Constant.messageConsultingCommented.equals(msg.getMessageType())){
						new getConsultThread(msg.getInstanceId(), Constant.messageConsultingCommented).start();
					}else if(Constant.messageHTML.equals(msg.getMessageType())){
						if(msg.getExtras() != null){
							Intent baoutIntent = new Intent(context, WebviewActivity.class);
							baoutIntent.putExtra("title", msg.getExtras().getTitle());
							// The page address is formed by putting a fixed host prefix in front
							// of the detail path from the extras.
							baoutIntent.putExtra("url", "http://app.example"+msg.getExtras().getHtlmDetail());
							context.startActivity(baoutIntent);
						}
					}else if(Constant.messageServicePaid.equals(msg.getMessageType())){
						// Paid-service messages also take the replied path.
						new getConsultThread(msg.getInstanceId(), Constant.messageConsultingReplied).start();
					}else if(Constant.messageToSummaryConsulting.equals(msg.getMessageType())){
						new getConsultThread(msg.getInstanceId(), Constant.messageToSummaryConsulting).start();
					}else if(Constant.messageServiceToBeStart.equals(msg.getMessageType())){
						// To-be-started service messages also take the replied path.
						new getConsultThread(msg.getInstanceId(), Constant.messageConsultingReplied).start();
					}
					
				}
				
			}});
	 }
	 
	@Override
	public void onResume() {
		super.onResume();
		if("true".equals(FileUtils.getMessage(WarmApplication.spf1, Constant.isRefrashMessageList))){
			// The flag is cleared before the reload, so each request set in the click handler
			// causes only one refresh.
			FileUtils.addMessage(WarmApplication.spf1, Constant.isRefrashMessageList, "");
			pullListView.setRefreshing(false);
		}
	}
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reLoad_button:
			// The dialog shown here is dismissed at the start of onRefreshView, whatever the
			// outcome.
			progressDialog.show();
			pullListView.setRefreshing(false);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(receiver != null && context != null){
			context.unregisterReceiver(receiver);
		}
	}

	@Override
	public boolean onRefresh() {
		// Returns true whenever a page came back, even an empty one, and false when offline or
		// when the fetch returned null.
		boolean bol = false;
		if(NetUtils.checkNetworkConnection(context)){
			currentPage = 1;
			listPL = WarmApplication.webInterface.getMessageList(currentPage, count);
			if(listPL != null){
				if(listPL.size() > 0){
					// The ids of every fetched message are sent in one setReaded call, so opening
					// the list marks the whole page read.
					List<String> ids = new ArrayList<String>();
					for(Message msg: listPL){
						ids.add(msg.getId());
					}
					WarmApplication.webInterface.setReaded(ids);
				}
				bol = true;
			}
		}
		return bol;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onRefreshView(boolean message) {
		progressDialog.dismiss();
		if(NetUtils.checkNetworkConnection(context)){
			// Notifications are cleared only while tab 4 is selected and IndexActiviy is in the
			// foreground, so a refresh in the background leaves them alone.
			if((IndexActiviy.currentTab == 4) && SystemUtils.isForeground(WarmApplication.applicationContext, "com.renritor.warmapp.activity.IndexActiviy")){
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
				notificationManager.cancelAll();
			}
			
			// null and empty both hide the list behind the no-data panel but show different texts,
			// an error or "no message".
			if(listPL == null){
				noDateLL.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
				noDateText.setText(context.getResources().getString(R.string.error));
			}else if(listPL.size() == 0){
				noDateLL.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
				noDateText.setText(context.getResources().getString(R.string.no_message));
			}else{
				noDateLL.setVisibility(View.GONE);
				pullListView.setVisibility(View.VISIBLE);
				// Refresh replaces the contents: list is cleared and refilled from listPL, unlike
				// onLoadView, which appends.
				list.clear();
				list.addAll(listPL);
				adapter.notifyDataSetChanged();
			}
		}else{
			// When offline, items already shown are kept and only a toast appears; the full-screen
			// no-network panel is used only when nothing is loaded.
			if(list.size() == 0){
				noDateLL.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
				noDateText.setText(context.getResources().getString(R.string.no_net));
			}else{
				StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
			}
		}
	}

	@Override
	public boolean onLoad() {
		boolean bol = false;
		if(NetUtils.checkNetworkConnection(context)){
			// The page number is advanced before the fetch, and a later refresh resets it to 1.
			currentPage = currentPage+1;
			listPL = WarmApplication.webInterface.getMessageList(currentPage, count);
			if(listPL != null){
				if(listPL.size() > 0){
					List<String> ids = new ArrayList<String>();
					for(Message msg: listPL){
						ids.add(msg.getId());
					}
					WarmApplication.webInterface.setReaded(ids);
				}
				bol = true;
			}
		}
		return bol;
	}

	@Override
	public void onLoadView(boolean message) {
		if(NetUtils.checkNetworkConnection(context)){
			// An empty page means the end of the list and shows "no more data"; null means the
			// request failed.
			if(listPL == null){
				StringUtils.makeText(context, context.getResources().getString(R.string.error));
			}else if(listPL.size() != 0){
				list.addAll(listPL);
				adapter.notify(list);
			}else{
				StringUtils.makeText(context, context.getResources().getString(R.string.no_more_data));
			}
		}else{
			StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
		}
	}
	
	/**
	 * Fetches a dream record off the UI thread and posts it to handler, where the message type
	 * chosen at tap time decides which of the three dream cases runs.
	 */
	class getDreamThread extends Thread {

		private long id;
		private String messageType;

		public getDreamThread(long id, String messageType) {
			this.id = id;
			this.messageType = messageType;
		}

		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				// The id is narrowed to int here, so values above Integer.MAX_VALUE wrap around
				// before the request.
				DreamRecord dr = WarmApplication.webInterface.getDreamDetail((int) id);
				android.os.Message msg = new android.os.Message();
				if (Constant.messageDreamReplied.equals(messageType)) {
					msg.what = getDreamDetailSuccessDreamReplyed;
				}else if(Constant.messageDreamCommented.equals(messageType)){
					msg.what = getDreamDetailSuccessDreamComment;
				}else if(Constant.messageDreamWaiting.equals(messageType)){
					msg.what = getDreamDetailSuccessGetDream;
				}
				// A null record is still posted, and each handler case checks for null before
				// opening anything.
				msg.obj = dr;
				handler.sendMessage(msg);
			} else {
				// No case in handler matches 200, so nothing opens when the network is down.
				handler.sendEmptyMessage(200);
			}

		}
	}
	
	/**
	 * The what codes only have to be distinct from each other and from 0 and 200; a type that
	 * matches no branch in a worker thread leaves what at 0, which handler also ignores.
	 */
	private final int getDreamDetailSuccessDreamReplyed = 1;
	private final int getDreamDetailSuccessGetDream = 2;
	private final int getDreamDetailSuccessDreamComment = 3;
	private final int getConsultDetailSuccessConsultComment = 4;
	private final int getConsultDetailSuccessConsultReplaied = 8;
	private final int getConsultDetailSuccessConsultClosed = 5;
	private final int getConsultDetailSuccessCommentConsult = 6;
	private final int getConsultDetailSuccessSummaryConsult = 7;
	private final int getEvaluateDetailSuccess = 9;
	
	/**
	 * A Handler made with the no-argument constructor runs handleMessage on the looper of the
	 * thread that created the fragment, so worker threads hand their results here instead of
	 * starting activities themselves.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case getDreamDetailSuccessDreamReplyed:
				DreamRecord dr = (DreamRecord) msg.obj;
				 if(dr != null){
					 Intent intent;
					 // The dream service's version picks the detail screen: "3.3" opens
					 // DreamDetailActivity2, "3.5" opens DreamDetailActivity3, and any other
					 // version or a missing service opens DreamDetailActivity.
					 if(dr.getDreamService() != null && "3.3".equals(dr.getDreamService().getVersion())){
						 intent = new Intent(context, DreamDetailActivity2.class);
					 }else if(dr.getDreamService() != null && "3.5".equals(dr.getDreamService().getVersion())){
						 intent = new Intent(context, DreamDetailActivity3.class);
					 }else{
						 intent = new Intent(context, DreamDetailActivity.class); 
					 }
					 // With no dream service the activity is still started, but without an "id"
					 // extra.
					 if(dr.getDreamService() != null){
						 intent.putExtra("id", dr.getDreamService().getId());
					 }
					 startActivity(intent);
				 }
				 break;
			case getDreamDetailSuccessGetDream:
				  DreamRecord dr2 = (DreamRecord) msg.obj;
				  if(dr2 != null && dr2.getDreamService() != null){
					  // If the stored username equals the dream's provider name, the current user
					  // is the one answering it and gets the consultant screen; otherwise they get
					  // the waiting screen.
					  if(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername).equals(dr2.getDreamService().getProviderName())){
						  Intent intent = new Intent(context, DreamDetailConsultActivity.class);
	                         intent.putExtra("id", dr2.getDreamService().getId());
	                         startActivity(intent);
					  }else{
						  Intent intent = new Intent(context, ConsultGetDreamActivity.class);
						  intent.putExtra("id", dr2.getDreamService().getId());
						  startActivity(intent);
					  }
				  }
					break;
			case getDreamDetailSuccessDreamComment:
				DreamRecord dr3 = (DreamRecord) msg.obj;
				if(dr3 != null){
					 Intent intent = new Intent(context, EvaluateDetailActivity.class);
					 intent.putExtra("serviceType", "dream");
					 Bundle bundle = new Bundle();
					 // The comment screen receives only the dream service under "ds", not the
					 // whole record.
					 bundle.putSerializable("ds", dr3.getDreamService());
					 intent.putExtra("bundle", bundle);
					 startActivity(intent);
				 }
				break;
			case getConsultDetailSuccessConsultComment:
				ConsultingRecord consultingRecordc = (ConsultingRecord) msg.obj;
				if(consultingRecordc != null){
					Intent intent = new Intent(context, EvaluateDetailActivity.class);
					 intent.putExtra("serviceType", "consulting");
					 Bundle bundle = new Bundle();
					 bundle.putSerializable("cs", consultingRecordc.getService());
					 intent.putExtra("bundle", bundle);
					 startActivity(intent);
				}
				break;
			// Voice consultations open the call screen with just the service under "cs"; every
			// other type opens the chat with the whole record under "cr".
			case getConsultDetailSuccessConsultReplaied:
				ConsultingRecord consultingRecordr = (ConsultingRecord) msg.obj;
				if(consultingRecordr != null && consultingRecordr.getService() != null){
					if("voice".equals(consultingRecordr.getService().getType())){
						Intent intent = new Intent(context, CallDetailActivity.class);
						 Bundle bundle = new Bundle();
						 bundle.putSerializable("cs", consultingRecordr.getService());
						 intent.putExtra("bundle", bundle);
						 startActivity(intent);
					}else{
						Intent intent = new Intent(context, ChatActivity.class);
						 Bundle bundle = new Bundle();
						 bundle.putSerializable("cr", consultingRecordr);
						 intent.putExtra("bundle", bundle);
						 startActivity(intent);
					}
				}
				break;
			// Asking for a comment needs a second request: getEvaluateThread checks whether a
			// comment exists, and the evaluate-detail case then opens either the comment or the
			// form.
			case getConsultDetailSuccessCommentConsult:
				 ConsultingRecord consultingRecordcs = (ConsultingRecord) msg.obj;
				 if(consultingRecordcs != null && consultingRecordcs.getService() != null){
					 new getEvaluateThread(consultingRecordcs.getService(), "consulting").start();
				 }
				 break;
			case getConsultDetailSuccessConsultClosed:
				 ConsultingRecord consultingRecordcc = (ConsultingRecord) msg.obj;
				// Consultants open their own evaluation screen with the full record; other users
				// go through the same comment lookup as a comment request.
				if(isConsultant){
					 if(consultingRecordcc != null){
						 Intent intent = new Intent(context, ConsultantEvaluateAcitivity.class);
						 Bundle bundle = new Bundle();
						 bundle.putSerializable("cr", consultingRecordcc);
						 intent.putExtra("bundle", bundle);
						 startActivity(intent);
					 }
					 break;
				}else{
					 if( consultingRecordcc != null && consultingRecordcc.getService() != null){
						 new getEvaluateThread(consultingRecordcc.getService(), "consulting").start();
					 }
				}
				break;
			case getConsultDetailSuccessSummaryConsult:
				// Summary requests always open the consultant evaluation screen, whatever
				// isConsultant holds.
				ConsultingRecord consultingRecordss = (ConsultingRecord) msg.obj;
				if(consultingRecordss != null){
					 Intent intent = new Intent(context, ConsultantEvaluateAcitivity.class);
					 Bundle bundle = new Bundle();
					 bundle.putSerializable("cr", consultingRecordss);
					 intent.putExtra("bundle", bundle);
					 startActivity(intent);
				 }
				break;
			case getEvaluateDetailSuccess:
				// The map comes from getEvaluateThread and holds the service under "cs" and the
				// fetched comment, possibly null, under "sc".
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				 ServiceComment sc = (ServiceComment) map.get("sc");
				 ConsultingService cs = (ConsultingService) map.get("cs");
				 if(cs != null){
					 // The evaluation form expects a record, so a new ConsultingRecord is built
					 // around the service alone.
					 ConsultingRecord consultingRecord = new ConsultingRecord();
					 consultingRecord.setService(cs);
					 // an existing comment is shown, otherwise the user is asked to write one
					 if(sc != null){
						 Intent intent = new Intent(context, EvaluateDetailActivity.class);
						 intent.putExtra("serviceType", "consulting");
						 Bundle bundle = new Bundle();
						 bundle.putSerializable("cs", cs);
						 intent.putExtra("bundle", bundle);
						 startActivity(intent);
					 }else{
						 Intent intent = new Intent(context, EvaluateActivity.class);
						 intent.putExtra("serviceType", "consulting");
						 Bundle bundle = new Bundle();
						 bundle.putSerializable("cr", consultingRecord);
						 intent.putExtra("bundle", bundle);
						 startActivity(intent);
					 }
				 }
				break;
			}
		}
	};
	
	/**
	 * Fetches a consulting record by instance id and posts it to handler under the what code for
	 * the message type given at tap time.
	 */
	class getConsultThread extends Thread {

		/**
		 * Kept as a long and passed unchanged to the request, unlike getDreamThread, which narrows
		 * it to int.
		 */
		private long id;
		private String messageType;

		public getConsultThread(long id, String messageType) {
			this.id = id;
			this.messageType = messageType;
		}

		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				// Like the dream thread, it posts a null record as well, and the handler cases
				// skip it.
				ConsultingRecord cr = WarmApplication.webInterface.getConsultingRecordDetail(id);
				android.os.Message msg = new android.os.Message();
				if (Constant.messageConsultingCommented.equals(messageType)) {
					msg.what = getConsultDetailSuccessConsultComment;
				}else if (Constant.messageConsultingReplied.equals(messageType)) {
					msg.what = getConsultDetailSuccessConsultReplaied;
				}else if(Constant.messageConsultingClosed.equals(messageType)){
					msg.what = getConsultDetailSuccessConsultClosed;
				}else if(Constant.messageToCommentConsulting.equals(messageType)){
					msg.what = getConsultDetailSuccessCommentConsult;
				}else if(Constant.messageToSummaryConsulting.equals(messageType)){
					msg.what = getConsultDetailSuccessSummaryConsult;
				}
				msg.obj = cr;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(200);
			}

		}
	}
	
	/**
	 * Looks up the existing comment for a consulting service and posts the service and the comment
	 * together in one map, since handler needs both to choose a screen.
	 */
	class getEvaluateThread extends Thread {

		private ConsultingService service;
		private String serviceType;

		public getEvaluateThread(ConsultingService service,String serviceType) {
			this.service = service;
			this.serviceType = serviceType;
		}

		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				// With a null service nothing is posted at all, so the tap has no visible effect.
				if(service != null){
					ServiceComment sc = WarmApplication.webInterface.getEvaluateDetail(service.getId(), serviceType);
					android.os.Message msg = new android.os.Message();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("cs", service);
					map.put("sc", sc);
					msg.obj = map;
					msg.what = getEvaluateDetailSuccess;
					handler.sendMessage(msg);
				}
			} else {
				handler.sendEmptyMessage(200);
			}

		}
	}
	
	/**
	 * Reacts to the reFrashMessageList broadcast only while the list is visible; while the no-data
	 * panel is shown it does nothing, and the reload button is the way back.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constant.reFrashMessageList)) {
				if(pullListView != null){
					if(pullListView.getVisibility() == View.VISIBLE){
						if(listView != null){
							// toggling stack-from-bottom scrolls the list back to its top
							if(!listView.isStackFromBottom()){
								listView.setStackFromBottom(true);
							}
							listView.setStackFromBottom(false);
							// The current mode is set to 1 before refreshing, so the refresh runs
							// in that mode whatever mode the view was in.
							pullListView.setCurrentMode(1);
							pullListView.setRefreshing(false);
						}
					}
				}
			}
		}
	}
}
