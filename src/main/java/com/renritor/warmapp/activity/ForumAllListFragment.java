/*
 * Shows the forum post list with pull-to-refresh and paging, filtered by a forum code the user
 * picks from a type dialog, with an announcement banner above the list. A refresh resets pageNum
 * to 1, fetches the first page and starts a background thread for the announcement, while a load
 * fetches the next page and appends it. Fetch results are not drawn directly: they are posted as
 * message codes to handler, which makes the view updates. forumList, pageNum and forumCode are
 * shared by the refresh callbacks, the type dialog and the handler. onCreateView must run initView
 * before initData, because initData uses listView and ptrForumAllList.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.ForumAllListAdapter;
import com.renritor.warmapp.adapter.ForumTypeDialogAdapter;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.dialog.ForumCodeTypeDialog;
import com.renritor.warmapp.dialog.UserDeletedDialog;
import com.renritor.warmapp.entity.Announcement;
import com.renritor.warmapp.entity.ForumDetail;
import com.renritor.warmapp.entity.httpEntity.HttpResult;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONObject;

public class ForumAllListFragment extends Fragment
{
	private Activity context;
	/**
	 * One-based page index sent to the server; onRefresh resets it to 1, onLoad raises it before
	 * fetching, and getForumListThread lowers it again when a load returns null.
	 */
	private int pageNum = 1;
	private int pageSize = 20;
	/**
	 * Message codes read by handler, which also handles the bare codes 100 (server error text in
	 * obj) and 200 (no network).
	 */
	private static final int NO_DATA_RESULT = 1;
	private static final int NO_MORE_DATA = 2;
	private static final int UPDATE_FORUM_LIST = 3;
	private static final int GET_ANN_SUCCESS = 4;
	private PullToRefreshListView ptrForumAllList;
	private ListView listView;
	private ImageView imgCreateNewBBS;
	private LinearLayout llNoData;
	private TextView tvNoData;
	private Button btnReload;
	private RelativeLayout rlAnn;
	private TextView tvAnn;

	/**
	 * Rows given to the adapter; replaced as a whole on refresh and appended to on load.
	 */
	private List<ForumDetail> forumList;
	private ForumAllListAdapter adapter;
	private ForumCodeTypeDialog dialog;
	/**
	 * Filter passed to getForumListByCode; it stays null until a type is chosen in the dialog.
	 */
	private String forumCode;
	private CustomProgressDialog progressDialog;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.activity_forum_all, null, false);
		context = getActivity();
		initView(view);
		initData();
		return view;
	}

	private void initView(View view)
	{
		llNoData = (LinearLayout) view.findViewById(R.id.llNoData);
		tvNoData = (TextView) view.findViewById(R.id.tvNoData);
		btnReload = (Button) view.findViewById(R.id.btnReload);
		rlAnn = (RelativeLayout) view.findViewById(R.id.rlAnn);
		tvAnn = (TextView) view.findViewById(R.id.tvAnn);

		TextView centerTitle = (TextView) view.findViewById(R.id.center_title);
		LinearLayout backLL = (LinearLayout) view.findViewById(R.id.back_ll);
		LinearLayout shareLL = (LinearLayout) view.findViewById(R.id.share_LL);
		ImageView shareImage = (ImageView) view.findViewById(R.id.share_img);
		centerTitle.setText(getResources().getString(R.string.center_title_forum));

		ptrForumAllList = (PullToRefreshListView) view.findViewById(R.id.ptrForumAllList);
		listView = ptrForumAllList.getRefreshableView();
		imgCreateNewBBS = (ImageView) view.findViewById(R.id.imgCreateNewBBS);

		ptrForumAllList.setOnRefreshListener(refreshListener);

		shareImage.setImageResource(R.drawable.ceping_fenleixuanze);
		shareLL.setOnClickListener(myClick);
		backLL.setOnClickListener(myClick);
		btnReload.setOnClickListener(myClick);
		imgCreateNewBBS.setOnClickListener(myClick);
	}

	public void initData()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				ForumDetail forum = (ForumDetail) parent.getItemAtPosition(position);
				if (forum != null)
				{
					zhuge(forum);
					Intent intent = new Intent(context, ForumDetailActivity.class);
					intent.putExtra("postId", forum.getId());
					intent.putExtra("name", forum.getPartName());
					startActivity(intent);
				}
			}
		});
		// Puts the list into its refreshing state as soon as the screen opens, the same call the
		// reload button and the type dialog make to fetch again.
		ptrForumAllList.setRefreshing(true);
		// Type picker opened from the header button. Choosing a type stores its code and refreshes
		// so the list is fetched again with that filter; a null selection only closes the dialog.
		// The callback always returns an empty string.
		dialog = new ForumCodeTypeDialog(context, "我想看", true, new ForumTypeDialogAdapter.ForumTypeGridSelect()
		{
			@Override
			public String onSelect(ForumTypeDialogAdapter.ForumGridType forumGridType)
			{
				dialog.dismiss();
				if (forumGridType != null)
				{
					forumCode = forumGridType.code;
					ptrForumAllList.setRefreshing();
				}
				return "";
			}
		});
	}

	private View.OnClickListener myClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.share_LL:
					if (dialog != null)
					{
						dialog.show();
					}
					break;
				case R.id.imgCreateNewBBS:
					// Read before the login checks so that a new post can be pre-filled with the
					// forum type currently chosen in the dialog.
					ForumTypeDialogAdapter.ForumGridType type = dialog.getCurrentType();
					//判断登陆
					if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.registName)))
					{
						Intent intent = new Intent(context, LoginActivity.class);
						startActivity(intent);
					} else
					{
						// Logged in: a disabled account gets a dialog instead of the post editor,
						// shown only while the activity is not finishing.
						String message1 = FileUtils.getMessage(WarmApplication.spf1, Constant.userState);
						if (message1.equals(Constant.userStateDisabled))
						{
							UserDeletedDialog dialog1 = new UserDeletedDialog(context, R.style.shareDialog, context.getResources().getString(R.string
									.user_disabled), Constant.userStateDisabled, false);
							if (!context.isFinishing())
							{
								dialog1.show();
							}
						} else
						{
							//判断有没有设置昵称
							if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.nickName)))
							{
								Intent intent = new Intent(context, NickNameActivity.class);
								startActivity(intent);
							} else
							{
								// Login and nickname are both set: the editor opens, and the forum
								// type is passed only when the selected type has a non-empty code.
								Intent intent = new Intent(context, SendForumActivity.class);
								intent.putExtra("isSlect", false);
								if (type != null && !type.code.equals(""))
								{
									intent.putExtra("partCode", type.code);
									intent.putExtra("partName", type.title);
								}
								startActivity(intent);
							}

						}
					}


					break;
				case R.id.back_ll:
					break;
				case R.id.btnReload:
					ptrForumAllList.setRefreshing(true);
					break;
			}
		}
	};

	/**
	 * Applies results posted by the fetch code and by the announcement thread to the views.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case NO_DATA_RESULT:
					llNoData.setVisibility(View.VISIBLE);
					tvNoData.setText(getString(R.string.error));
					break;
				case NO_MORE_DATA:
					Toast.makeText(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
					break;
				// The first result creates the adapter and attaches it to the list; later results
				// hand the current forumList to the existing adapter.
				case UPDATE_FORUM_LIST:
					llNoData.setVisibility(View.GONE);
					if (adapter == null)
					{
						adapter = new ForumAllListAdapter(context, forumList);
						listView.setAdapter(adapter);
					} else
					{
						adapter.setList(forumList);
					}
					break;
				// Server error from the announcement request: dismisses the progress dialog if it
				// is showing, then toasts the server's message, or the generic error text when obj
				// is null.
				case 100:
					String result = null;
					if (msg.obj != null)
					{
						result = (String) msg.obj;
					}
					if (progressDialog != null && progressDialog.isShowing() && !context.isFinishing())
					{
						progressDialog.dismiss();
					}
					if (result != null)
					{
						StringUtils.makeText(context, result);
					} else
					{
						StringUtils.makeText(context, getResources().getString(R.string.error));
					}
					break;
				case 200:
					llNoData.setVisibility(View.VISIBLE);
					tvNoData.setText(getString(R.string.no_net));
					break;
				// Shows the banner text. The banner opens a web page only when toUrl is non-empty;
				// otherwise its click listener is cleared so an earlier announcement's link does
				// not stay active.
				case GET_ANN_SUCCESS:
					final Announcement ann = (Announcement) msg.obj;
					if (ann != null)
					{
						tvAnn.setText(ann.getContent());
						rlAnn.setVisibility(View.VISIBLE);
						if (ann.getToUrl() != null && !ann.getToUrl().equals(""))
						{
							rlAnn.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									if (AppUtils.isLoginToLogin(context))
									{
										Intent intent = new Intent(context, WebviewActivity.class);
										intent.putExtra("title", "暖·公告");
										// toUrl is appended to the base address, so it is read as
										// a path relative to it.
										intent.putExtra("url", WebImplement.BASE_URL + ann.getToUrl());
										context.startActivity(intent);
									}
								}
							});
						} else
						{
							rlAnn.setOnClickListener(null);
						}
					}
					break;
			}
		}
	};

	/**
	 * Fetches the announcement (onRefresh runs it on a new Thread) and reports a 200 result, the
	 * server's error text, or no network through handler.
	 */
	private Runnable getAnnRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (NetUtils.checkNetworkConnection(context))
			{
				HttpResult<Announcement> ann = WarmApplication.webInterface.getAnn();
				if (ann.getCode() == 200)
				{
					Announcement result = ann.getResult();
					Message message = new Message();
					message.what = GET_ANN_SUCCESS;
					message.obj = result;
					handler.sendMessage(message);
				} else
				{
					Message message = new Message();
					message.what = 100;
					message.obj = ann.getStr();
					handler.sendMessage(message);
				}
			} else
			{
				handler.sendEmptyMessage(200);
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener()
	{
		@Override
		public boolean onRefresh()
		{
			// A refresh always restarts from page 1 and replaces forumList.
			pageNum = 1;
			getForumList(false, false);
			new Thread(getAnnRunnable).start();
			return true;
		}

		@Override
		public void onRefreshView(boolean refresh)
		{

		}

		@Override
		public boolean onLoad()
		{
			// Advances before fetching; if the page comes back null, getForumListThread undoes
			// this, so a failed page 3 leaves pageNum at 2 for the next try.
			pageNum++;
			getForumList(true, false);
			return false;
		}

		@Override
		public void onLoadView(boolean load)
		{

		}
	};

	/**
	 * Both callers in this class pass isThread false, so the fetch runs on the thread that invoked
	 * the refresh listener.
	 */
	private void getForumList(final boolean isLoad, boolean isThread)
	{
		if (isThread)
		{
			new Thread()
			{
				@Override
				public void run()
				{
					getForumListThread(isLoad);
				}
			}.start();
		} else
		{
			getForumListThread(isLoad);
		}
	}

	private void getForumListThread(boolean isLoad)
	{
		if (NetUtils.checkNetworkConnection(context))
		{
			List<ForumDetail> list = WarmApplication.webInterface.getForumListByCode(forumCode, pageNum, pageSize);
			if (list != null)
			{
				// An empty page still counts as success: the list is redrawn and a no-more-data
				// toast follows, on a refresh as well as on a load.
				if (isLoad)
				{
					if (forumList != null)
					{
						forumList.addAll(list);
					}
				} else
				{
					forumList = list;
				}
				handler.sendEmptyMessage(UPDATE_FORUM_LIST);
				if (list.size() == 0)
				{
					handler.sendEmptyMessage(NO_MORE_DATA);
				}
			} else
			{
				// Null means the request failed: a failed refresh shows the error panel, and a
				// failed load only rolls pageNum back.
				if (!isLoad)
				{
					handler.sendEmptyMessage(NO_DATA_RESULT);
				} else
				{
					pageNum--;
				}
			}
		} else
		{
			handler.sendEmptyMessage(200);
		}
	}

	/**
	 * Sends a bbsDetailReading analytics event carrying the post's part name; any exception is
	 * printed and otherwise ignored.
	 */
	private void zhuge(ForumDetail item)
	{
		try
		{
			JSONObject obj = new JSONObject();
			obj.put("类别", item.getPartName());
			AppUtils.zhugeCount("bbsDetailReading", obj);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
