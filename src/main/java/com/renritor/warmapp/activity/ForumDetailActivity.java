/*
 * Shows one forum post with its paged reply list, and lets the user give a "warm" (praise), share
 * the post, open the author's home page and post replies. Network calls run in Runnables on new
 * threads. They write the shared fields fd and list1, then post a message code to the handler,
 * which updates the views on the main thread. onCreate loads the post detail; if the post has
 * replies, autoRefresh triggers onRefresh for page 1, and reaching the bottom or tapping the
 * load-more row fetches later pages. Replies sent in this session are kept in myReplyList and
 * appended at the end of the display list.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.ForumReplyAdapter;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.AlertMessageDialog;
import com.renritor.warmapp.dialog.ShareDialog;
import com.renritor.warmapp.dialog.UserDeletedDialog;
import com.renritor.warmapp.entity.ForumDetail;
import com.renritor.warmapp.entity.ForumReply;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.wight.MyListView;
import com.renritor.warmapp.wight.PullToRefreshLayout;
import com.renritor.warmapp.wight.PullableScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//帖子详情页面
@SuppressLint("HandlerLeak")
public class ForumDetailActivity extends Activity implements View.OnClickListener{
	/**
	 * The activity itself; worker threads use it for the network check, and dialogs and toasts use
	 * it as their context.
	 */
	private Context context;
	private LinearLayout backLL;
	private LinearLayout shareLL;
	private TextView centerTitle;
	private TextView title;
	private TextView content;
	private ImageView createUserImage;
	private TextView createUserName;
	private TextView time;
	private LinearLayout userLL;
	private LinearLayout getWarmLL;
	private LinearLayout replyLL;
	private TextView sendWarm;
	private TextView warmCount;
	private EditText replyET;
	private String replyStr;
	private LinearLayout sendImageLL;
	private MyListView listView;
	private ForumReplyAdapter adapter;
	/**
	 * Rows shown by the adapter: server replies first, then any myReplyList entries appended after
	 * them.
	 */
	private List<ForumReply> list = new ArrayList<ForumReply>();
	/**
	 * Replies posted in this session, possibly led by the loadMoreFr placeholder; they are removed
	 * from list before a new server page is merged, then re-appended.
	 */
	private List<ForumReply> myReplyList = new ArrayList<ForumReply>();
	private String postId;
	/**
	 * Latest reply page, written on a worker thread and read in the handler; a null value is
	 * treated as a failed fetch.
	 */
	private List<ForumReply> list1;
	/**
	 * Post detail; getReplyRunnable also overwrites it on every refresh and load-more, which keeps
	 * replyCount current.
	 */
	private ForumDetail fd;
	private PullToRefreshLayout layout;
	private PullableScrollView scrollView;
	/**
	 * Gate checked by the scroll-to-bottom listener; it is false while a load runs, after a short
	 * page, or while own replies sit at the end of the list.
	 */
	private boolean canLoadMore = false;
	/**
	 * Next page to request; reset to 1 on refresh and incremented after each successful page.
	 */
	private int currentPage = 1;
	/**
	 * Page size; a page of exactly this many items means more pages may exist.
	 */
	private int count = 20;
	/**
	 * Server total of replies, compared with the list size after sending to decide whether a
	 * load-more row is needed.
	 */
	private int replyCount;
	private String partName;
	/**
	 * Local praise state, toggled optimistically before sendWarmRunnable sends the new value.
	 */
	private boolean isWarmed = false;
	/**
	 * Placeholder row recognised by its content Constant.replyLoadMore; tapping it starts a
	 * load-more.
	 */
	private ForumReply loadMoreFr;
	private boolean isAddLoadMoreFr = false;
	/**
	 * Reply draft sent by sendReplyRunnable; it holds the part code, post id and target user, plus
	 * a reply id when answering another reply.
	 */
	private ForumReply fr;
	/**
	 * Alias of the reply target, copied into the locally displayed reply.
	 */
	private String replyToUserAlias;
	private InputMethodManager imm;
	
	/**
	 * begin and end bracket the visible time between onResume and onPause; du is that span in
	 * seconds.
	 */
	private long begin;
	private long end;
	private int du;
	
	// 获取帖子详情成功
	private final int getForumDetailSuccess = 1;
	// 刷新成功
	private final int refreshSuccess = 2;
	// 加载更多成功
	private final int loadMoreSuccess = 3;
	// 发送回复成功
	private final int sendReplySuccess = 4;

	/**
	 * Reads postId and an optional part name from the intent, binds views and listeners, then
	 * starts the detail load; postId must be numeric, because it is parsed with Integer.parseInt
	 * in several places.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.forum_detail);
		Intent iten = getIntent();
		postId = iten.getStringExtra("postId");
		partName = iten.getStringExtra("name");
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		shareLL = (LinearLayout) findViewById(R.id.share_LL);
		centerTitle = (TextView) findViewById(R.id.center_title);
		layout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		scrollView = ((PullableScrollView) findViewById(R.id.scroll_view));
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		createUserImage = (ImageView) findViewById(R.id.user_photo);
		createUserName = (TextView) findViewById(R.id.user_name);
		time = (TextView) findViewById(R.id.time);
		userLL = (LinearLayout) findViewById(R.id.user_ll);
		getWarmLL = (LinearLayout) findViewById(R.id.get_warm_ll);
		replyLL = (LinearLayout) findViewById(R.id.reply_ll);
		sendWarm = (TextView) findViewById(R.id.send_warm);
		warmCount = (TextView) findViewById(R.id.warm_count);
		replyET = (EditText) findViewById(R.id.reply_et);
		sendImageLL = (LinearLayout) findViewById(R.id.send_reply_ll);
		listView = (MyListView) findViewById(R.id.list);
		imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		layout.setOnRefreshListener(new MyListener());
		backLL.setOnClickListener(this);
		shareLL.setOnClickListener(this);
		getWarmLL.setOnClickListener(this);
		sendImageLL.setOnClickListener(this);
		content.setOnClickListener(this);
		userLL.setOnClickListener(this);
		// Falls back to the generic forum title when no part name was passed.
		if(StringUtils.isNotNull(partName)){
			centerTitle.setText(partName);
		}else{
			centerTitle.setText(context.getResources().getString(R.string.center_title_forum));
		}
		//设置下拉距底部，加载更多回调接口
		scrollView.setOnScrollToBottomLintener(new PullableScrollView.OnScrollToBottomListener() {

			@Override
			public void onScrollBottomListener(boolean isBottom) {
				// Starts a load only when the last page was full and no load is already running.
				if (canLoadMore) {
					layout.autoLoad();
				}
			}
		});
		//回复获取焦点
		replyET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 获取焦点则需先登录
					if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.registName))) {
						replyET.clearFocus();
						Intent intent = new Intent(context, LoginActivity.class);
						startActivityForResult(intent, 1);
					}else {
						//如果用户被停用，弹出相应提示框
						String userStateStr = FileUtils.getMessage(WarmApplication.spf1, Constant.userState);
						boolean isDisabled = userStateStr.equals(Constant.userStateDisabled);
						// A disabled account gets a dialog, shown only if the activity is not
						// finishing.
						if (isDisabled) {
							replyET.clearFocus();
							Dialog dialog = new UserDeletedDialog(context, R.style.shareDialog,
									context.getResources().getString(R.string.user_disabled),Constant.userStateDisabled,false);
							if(!isFinishing()){
								dialog.show();
							}
						}else if(!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1,Constant.nickName))){
							replyET.clearFocus();
							Intent intent = new Intent(context,NickNameActivity.class);
							startActivity(intent);
						}
					}
				}
			}
		});
		//加载更多回复
		loadMoreFr = new ForumReply();
		loadMoreFr.setContent(Constant.replyLoadMore);
		// The first load runs off the main thread; the handler receives getForumDetailSuccess or
		// 200.
		new Thread(getForumDetailRunnable).start();
	}

	/**
	 * Every action except back needs fd to be loaded with a non-empty title, that is, an existing
	 * post.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.get_warm_ll:
			if(fd!=null&&StringUtils.isNotNull(fd.getTitle())){
				if (StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.registName))) {
						if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.nickName))) {
							Intent intent = new Intent(this, NickNameActivity.class);
							startActivity(intent);
						} else {
							// Optimistic toggle: a count of 5 while not warmed becomes 6 and
							// warmed; un-warming 1 gives 0, and the count is never shown below 0.
							int warmNum = Integer.parseInt(warmCount.getText().toString());
							if (isWarmed) {
								isWarmed = false;
								sendWarm.setBackgroundResource(R.drawable.get_warm_nomal_bg);
								int num = warmNum - 1;
								if(num<=0){
									warmCount.setText("0");
								}else{
									warmCount.setText(""+num);
								}
							} else {
								isWarmed = true;
								sendWarm.setBackgroundResource(R.drawable.get_warmed_bg);
								warmCount.setText("" + (warmNum+1));
							}
							new Thread(sendWarmRunnable).start();
							break;
						}
					
				}else{
					 // Users who are not logged in go to login instead of warming the post.
					 startActivityForResult(new Intent(context,LoginActivity.class),1);
				}
			}
			break;
		case R.id.content:
			if(fd!=null&&StringUtils.isNotNull(fd.getTitle())){
				// Tapping the post body points the reply at the post author again, dropping any
				// reply id chosen from the list.
				replyET.setHint(getResources().getString(R.string.reply)+fd.getCreateUserAlias());
				replyToUserAlias = fd.getCreateUserAlias();
				fr = new ForumReply();
				fr.setPartCode(fd.getPartCode());
				fr.setPostId(Integer.parseInt(postId));
				fr.setReplyToUser(fd.getCreateUser());
			}
			break;
		case R.id.share_LL:
			if(fd!=null&&StringUtils.isNotNull(fd.getTitle())){
				Intent intent = new Intent(context,ShareDialog.class);
				intent.putExtra("id", postId);
				intent.putExtra("shareFlag", 2);
				startActivity(intent);
			}
			break;
		case R.id.user_ll:
			if(fd!=null&&StringUtils.isNotNull(fd.getTitle())){
				AppUtils.goToHomeActivity(context, fd.getCreateUser());
			}
			break;
		case R.id.send_reply_ll:
			if(fd!=null&&StringUtils.isNotNull(fd.getTitle())){
				// The keyboard is hidden before the trimmed text is checked.
				replyStr = replyET.getText().toString().trim();
				if(imm!=null){
					imm.hideSoftInputFromWindow(replyET.getWindowToken(), 0); 
				}
				if (StringUtils.isNotNull(replyStr)) {
					// Without a draft nothing is sent. The button stays disabled until the handler
					// gets sendReplySuccess or 200, which blocks double sending.
					if(fr!=null){
						fr.setContent(replyStr);
					}else{
						break;
					}
					new Thread(sendReplyRunnable).start();
					sendImageLL.setEnabled(false);
				} else {
					StringUtils.makeText(context, getResources().getString(R.string.forum_content_null));
				}
			}
			break;
		default:
			break;
		}
	}

	// 下拉刷新和上拉加载的监听
	class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		// 上拉加载
		public void onLoadMore(PullToRefreshLayout refreshLayout) {
			// Closes the gate so the bottom-scroll listener cannot start a second load while this
			// one runs.
			canLoadMore = false;
			new Thread(getReplyRunnable).start();
		}

		// 下拉刷新
		@Override
		public void onRefresh(PullToRefreshLayout refreshLayout) {
			// After a successful refresh the handler advances this to 2, or back to 1 if the post
			// has no replies.
			currentPage = 1;
			// 获取帖子回复
			new Thread(getReplyRunnable).start();
		}
	}

	// 获取帖子的回复列表
	Runnable getReplyRunnable = new Runnable() {

		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				// Fetches the page and then refetches the detail; page 1 is reported as a refresh,
				// any later page as load-more.
				list1 = WarmApplication.webInterface.getForumReplyListNew(Integer.parseInt(postId), currentPage, count);
				fd = WarmApplication.webInterface.getForumDetailById(postId);
				if (currentPage == 1) {
					handler.sendEmptyMessage(refreshSuccess);
				} else {
					handler.sendEmptyMessage(loadMoreSuccess);
				}
			} else {
				// arg1 tells the handler which pull animation to finish: 1 for refresh, 2 for
				// load-more.
				handler.sendMessage(handler.obtainMessage(200, currentPage == 1 ? 1 : 2, 0));
			}
		}
	};

	// 获取帖子详情和帖子回复
	Runnable getForumDetailRunnable = new Runnable() {

		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				// The initial load always asks for page 1.
				fd = WarmApplication.webInterface.getForumDetailById(postId);
				list1 = WarmApplication.webInterface.getForumReplyListNew(Integer.parseInt(postId), 1, count);
				handler.sendEmptyMessage(getForumDetailSuccess);
			} else {
				// arg1 stays 0, so no pull animation is finished.
				handler.sendEmptyMessage(200);
			}
		}
	};
	
	// 发送温暖
	Runnable sendWarmRunnable = new Runnable() {

		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				// Sends the already-toggled isWarmed value; no message is posted back.
				WarmApplication.webInterface.sendWarm(Integer.parseInt(postId), isWarmed);
			}
		}
	};
	
	// 发送回复内容
	Runnable sendReplyRunnable = new Runnable() {

		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				// The returned map carries an Integer "code" and a "msg" that the handler reads
				// according to the code.
				Map<String, Object> map = WarmApplication.webInterface.sendReply(fr);
				Message msg = new Message();
				msg.what = sendReplySuccess;
				msg.obj = map;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	};

	/**
	 * Created during field initialisation on the main thread, so every branch here may touch
	 * views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				sendImageLL.setEnabled(true);
				if (msg.arg1 == 1) {
					layout.refreshFinish(1);
				} else if (msg.arg1 == 2) {
					layout.loadmoreFinish(1);
				}
				// With no network, loading can be retried by scrolling only when no own replies
				// are appended.
				if (myReplyList.size() > 0) {
					canLoadMore = false;
				} else {
					canLoadMore = true;
				}
				StringUtils.makeText(context, getResources().getString(R.string.no_net));
				break;
			case getForumDetailSuccess:
				// A null fd means the request failed; an empty title means the post no longer
				// exists, so a dialog is shown that finishes the activity when dismissed.
				if (fd != null) {
					if (StringUtils.isNotNull(fd.getTitle())) {
						// 将帖子的请求参数赋值，并设置相应控件状态
						replyCount = fd.getReplyCount();
						replyToUserAlias = fd.getCreateUserAlias();
						title.setText(fd.getTitle());
						content.setText(fd.getContent());
						ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + fd.getCreateUserPhoto(), createUserImage);
						createUserName.setText(fd.getCreateUserAlias());
						time.setText(DateUtils.parseCurrentDayDateString(fd.getCreateTime()));
						// The server marks an existing praise with "YES".
						if ("YES".equals(fd.getHavePraise())) {
							isWarmed = true;
							sendWarm.setBackgroundResource(R.drawable.get_warmed_bg);
						} else {
							isWarmed = false;
							sendWarm.setBackgroundResource(R.drawable.get_warm_nomal_bg);
						}
						warmCount.setText(""+fd.getPraiseCount());
						replyET.setHint(getResources().getString(R.string.reply)+fd.getCreateUserAlias());
						// The default draft targets the post author.
						fr = new ForumReply();
						fr.setPartCode(fd.getPartCode());
						fr.setPostId(Integer.parseInt(postId));
						fr.setReplyToUser(fd.getCreateUser());
						// 判断帖子是否有回复，若有则加载帖子回复列表，否则隐藏列表
						if (fd.getReplyCount()>0) {
							layout.autoRefresh();
							listView.setOnItemClickListener(new MyListView.MyOnItemClickListener() {

								@Override
								public void onItemClick(ViewGroup viewGroup, View view, int position, Object object) {
									// This local fr shadows the field, hence the
									// ForumDetailActivity.this prefix below; a normal row makes
									// that reply the target and stores its id as the reply id.
									ForumReply fr = list.get(position);
									if(fr!=null&&Constant.replyLoadMore.equals(fr.getContent())){
										layout.autoLoad();
									}else{
										replyToUserAlias = fr.getCreateUserAlias();
										replyET.setHint(getResources().getString(R.string.reply)+fr.getCreateUserAlias());
										ForumDetailActivity.this.fr = new ForumReply();
										ForumDetailActivity.this.fr.setPartCode(fr.getPartCode());
										ForumDetailActivity.this.fr.setPostId(Integer.parseInt(postId));
										ForumDetailActivity.this.fr.setReplyId(""+fr.getId());
										ForumDetailActivity.this.fr.setReplyToUser(fr.getCreateUser());
									}
								}
							});
						} else {
							replyLL.setVisibility(View.GONE);
							canLoadMore = false;
						}
					}else{
						if(!isFinishing()){
							Dialog dialog = new AlertMessageDialog(context,R.style.shareDialog, 	
									context.getResources().getString(R.string.forum_not_exits),null);
							dialog.show();
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface dialog) {
									finish();
								}
							});
						}
					}
				} else {
					StringUtils.makeText(context, getResources().getString(R.string.error));
				}
				break;
			case refreshSuccess:
				if(fd!=null){
					replyCount = fd.getReplyCount();
				}
				// After a refresh page 1 is done, so the next request is page 2.
				currentPage += 1;
				// 刷新后对应的回复列表处理
				if (list1 != null) {
					layout.refreshFinish(0);
					if (list1.size() == 0) {
						// 当帖子无回复时，隐藏回复列表和加载更多按钮,否则显示回复列表
						currentPage = 1;
						replyLL.setVisibility(View.GONE);
						canLoadMore = false;
						myReplyList.clear();
						list.clear();
					} else {
						int size = list1.size();
						replyLL.setVisibility(View.VISIBLE);
						myReplyList.clear();
						list.clear();
						list.addAll(list1);
							listView.setAdapter(new ForumReplyAdapter(context, list, layout));
						// myReplyList was just cleared, so only the page size decides: with count
						// 20, 20 replies enable loading and 13 disable it.
						if (myReplyList.size() > 0) {
							canLoadMore = false;
						} else if (size == count) {
							canLoadMore = true;
						} else {
							canLoadMore = false;
						}
					}
				} else {
					// Code 1 finishes the refresh animation as failed.
					layout.refreshFinish(1);
				}
				break;
			case loadMoreSuccess:
				// Preliminary value, overwritten below whenever list1 is not null.
				if (myReplyList.size() > 0) {
					canLoadMore = false;
				} else {
					canLoadMore = true;
				}
				if (list1 != null) {
					currentPage += 1;
					layout.loadmoreFinish(0);
					if (list1.size()==0) {
						canLoadMore = false;
						// Own replies are taken out so the new page goes after the earlier server
						// rows.
						list.removeAll(myReplyList);
						list.addAll(list1);
						myReplyList.clear();
					} else {
						int size = list1.size();
						list.removeAll(myReplyList);
						list.addAll(list1);
						if (myReplyList.size() > 0) {
							canLoadMore = false;
							// A full page means more remain, so own replies and the placeholder go
							// back at the end and the user taps the placeholder to go on. A short
							// page ends the server list, so the session replies are dropped.
							if (size == count) {
								// 将自己发的回复重新追加到列表末尾
								list.addAll(myReplyList);
							} else {
								myReplyList.clear();
							}
						} else {
							if (size == count) {
								canLoadMore = true;
							} else {
								canLoadMore = false;
							}
						}
					}
					// The adapter is rebuilt over the updated list rather than notified.
					listView.setAdapter(new ForumReplyAdapter(context, list, layout));
				} else {
					layout.loadmoreFinish(1);
				}
				break;
			case sendReplySuccess:
				sendImageLL.setEnabled(true);
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				// 200 means success with a ForumReply in "msg", 0 means a generic error, and any
				// other code carries a server message string.
				int code = (Integer) map.get("code");
				if (code == 200) {
					ForumReply fr = (ForumReply) map.get("msg");
					if (fr != null) {
						list.removeAll(myReplyList);
						isAddLoadMoreFr = myReplyList.contains(loadMoreFr);
						if(replyLL.getVisibility()==View.GONE){
							replyLL.setVisibility(View.VISIBLE);
						}
						// If fewer rows are loaded than the server total, the placeholder is added
						// once before own replies: with replyCount 45 and 20 rows it is added.
						if (list.size() < replyCount) {
							if (!isAddLoadMoreFr) {
								canLoadMore = false;
								myReplyList.add(loadMoreFr);
								isAddLoadMoreFr = true;
							}
						}
						// Time, thanks, post id and id come from the server reply; the author
						// fields come from the stored local profile.
						ForumDetailActivity.this.fr.setCreateTime(fr.getCreateTime());
						ForumDetailActivity.this.fr.setCreateUser(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
						ForumDetailActivity.this.fr.setCreateUserAlias(FileUtils.getMessage(WarmApplication.spf1, Constant.nickName));
						ForumDetailActivity.this.fr.setCreateUserPhoto(FileUtils.getMessage(WarmApplication.spf1, Constant.photo));
						ForumDetailActivity.this.fr.setReplyToUserAlias(replyToUserAlias);
						ForumDetailActivity.this.fr.setThankCount(fr.getThankCount());
						ForumDetailActivity.this.fr.setPostId(fr.getPostId());
						ForumDetailActivity.this.fr.setId(fr.getId());
						myReplyList.add(ForumDetailActivity.this.fr);
						list.addAll(myReplyList);
						listView.setAdapter(new ForumReplyAdapter(context, list, layout));
						// Posted so the scroll runs after the list has laid out with the new
						// adapter.
						handler.post(new Runnable() {

							@Override
							public void run() {
								// 发表评论后滚到至底部
								scrollView.fullScroll(View.FOCUS_DOWN);
							}
						});
						replyET.clearFocus();
						replyET.setText("");
						// The sent draft now lives in myReplyList, so a fresh draft targeting the
						// post author replaces it.
						ForumDetailActivity.this.fr = new ForumReply();
						ForumDetailActivity.this.fr.setPartCode(fd.getPartCode());
						ForumDetailActivity.this.fr.setPostId(Integer.parseInt(postId));
						ForumDetailActivity.this.fr.setReplyToUser(fd.getCreateUser());
					} else {
						StringUtils.makeText(context, getResources().getString(R.string.error));
					}
				}else if(code==0){
					StringUtils.makeText(context, getResources().getString(R.string.error));
				} else {
					String msg1 = (String) map.get("msg");
					StringUtils.makeText(context, msg1);
				}
				// Reports the reply event with the part name as its type.
				if(fd!=null){
					Map<String,String> amap = new HashMap<String, String>();
					if(fd!=null){
						amap.put("type", fd.getPartName());
					}
					MobclickAgent.onEvent(context, "bbsReply", amap);
					zhuge(fd.getPartName());
				}
				// Stored flag that marks the forum list as needing a refresh.
				FileUtils.addMessage(WarmApplication.spf1, Constant.isRefrashForumList, "true");
				break;
			}
		}
	};
	
	/**
	 * Resumes analytics tracking and starts the visit timer.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		begin = System.currentTimeMillis();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
		end = System.currentTimeMillis();
		// Integer division truncates: begin 10000 and end 74500 give 64 seconds.
		du = (int) ((end-begin)/1000);
		begin = 0;
		end = 0;
		Map<String,String> map = new HashMap<String, String>();
		if(fd!=null){
			map.put("type", fd.getPartName());
		}
		MobclickAgent.onEventValue(context, "bbsDetail", map, du);
	}
	
	//诸葛io事件属性
	private void zhuge(String s) {
		// Puts the part name under a category key in a JSON property object; any exception is
		// printed and swallowed.
		try {

			JSONObject property = new JSONObject();

			// 自定义属性
			property.put("类别", s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
