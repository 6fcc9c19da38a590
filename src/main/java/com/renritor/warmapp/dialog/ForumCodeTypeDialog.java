/*
 * Shows a grid of forum topic types, optionally with an all-topics entry in a separate grid, and
 * reports the user's pick to the listener passed in. onCreate fills typeList with eight built-in
 * topics and starts a thread that fetches the topic list from the server. It attaches one shared
 * select callback to both adapters, so a pick in one grid clears the selection in the other. When
 * the fetch returns entries, handler swaps them into typeList and refreshes typeAdapter; otherwise
 * the built-in topics stay. getCurrentType returns the last pick, or null before any.
 */
package com.renritor.warmapp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.ForumTypeDialogAdapter;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.entity.ForumType;
import com.renritor.warmapp.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名: ForumCodeTypeDialog
 * 描述: 显示论坛话题类型
 */
public class ForumCodeTypeDialog extends Dialog {
    //标题
    private TextView tvForumTypeDialogTitle;
    //全部话题内容
    private GridView gvForumTypeAllGrid;
    //隐藏的View
    private View layoutView;
    //话题内容
    private GridView gvForumTypeGrid;
    //布局
    private RelativeLayout rlDialogLayout;
    private LinearLayout llGridLayout;
    private Context context;
    private ForumTypeDialogAdapter.ForumTypeGridSelect listener;
    private ForumTypeDialogAdapter allAdapter;
    private ForumTypeDialogAdapter typeAdapter;
    //全部话题
    private List<ForumTypeDialogAdapter.ForumGridType> allList;
    //其他话题
    private List<ForumTypeDialogAdapter.ForumGridType> typeList;
    /**
     * Set from the constructor before onCreate runs; it decides whether allList, allAdapter and
     * the all-topics grid are created or hidden.
     */
    private boolean isAll = false;
    //所选话题
    private ForumTypeDialogAdapter.ForumGridType currentType;
    //标题
    private String title;

    /**
     * 构造ForumCodeTypeDialog
     *
     * @param context  上下文
     * @param title    标题
     * @param isAll    是否带有全部话题
     * @param listener 监听器
     */
    public ForumCodeTypeDialog(Context context, String title, boolean isAll, ForumTypeDialogAdapter.ForumTypeGridSelect listener) {
        super(context, R.style.shareDialog);
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.isAll = isAll;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_forum_code_type);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        tvForumTypeDialogTitle = (TextView) findViewById(R.id.tvForumTypeDialogTitle);
        gvForumTypeAllGrid = (GridView) findViewById(R.id.gvForumTypeAllGrid);
        layoutView = findViewById(R.id.layoutView);
        gvForumTypeGrid = (GridView) findViewById(R.id.gvForumTypeGrid);
        rlDialogLayout = (RelativeLayout) findViewById(R.id.rlDialogLayout);
        llGridLayout = (LinearLayout) findViewById(R.id.llGridLayout);

        //背景框点击
        rlDialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForumCodeTypeDialog.this.dismiss();
            }
        });
        //拦截内容区域点击，避免关闭对话框
        llGridLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //设置标题
        tvForumTypeDialogTitle.setText(title);
        //判断是否有全部话题
        if (isAll) {
            allList = new ArrayList<>();
            // The empty code is what marks this entry as the all-topics choice in the select
            // callback below.
            allList.add(new ForumTypeDialogAdapter.ForumGridType(R.drawable.huatifenlei_quanbuhuati, "全部话题", ""));
        } else {
            // Without the all option both the all grid and layoutView are removed, and allList and
            // allAdapter stay null.
            layoutView.setVisibility(View.GONE);
            gvForumTypeAllGrid.setVisibility(View.GONE);
        }
        /**
         * 默认话题列表
         */
        typeList = new ArrayList<>();
        // These defaults show until the server list arrives; each code is the value the select
        // callback returns when that tile is picked.
        typeList.add(new ForumTypeDialogAdapter.ForumGridType(R.drawable.huatifenlei_hunyinqinggan, "婚恋情感", "intimacy"));
        typeList.add(new ForumTypeDialogAdapter.ForumGridType(R.drawable.huatifenlei_renjiguanxi, "人际关系", "relationship"));
        typeList.add(new ForumTypeDialogAdapter.ForumGridType(R.drawable.huatifenlei_xueyezhichang, "学业职场", "working"));
        typeList.add(new ForumTypeDialogAdapter.ForumGridType(R.drawable.huatifenlei_ziwochengzhang, "自我成长", "growing"));
        typeList.add(new ForumTypeDialogAdapter.ForumGridType(R.drawable.huatifenlei_taolunzhishi, "知识讨论", "knowledge"));
        typeList.add(new ForumTypeDialogAdapter.ForumGridType(R.drawable.huatifenlei_xingxinli, "性心理", "sex"));
        typeList.add(new ForumTypeDialogAdapter.ForumGridType(R.drawable.huatifenlei_shenxinjiankang, "身心健康", "health"));
        typeList.add(new ForumTypeDialogAdapter.ForumGridType(R.drawable.huatifenlei_qinziguanxi, "亲子关系", "parenting"));
        //加载话题信息
        new Thread(getForumTypeRunnable).start();
        //话题选择监听
        ForumTypeDialogAdapter.ForumTypeGridSelect select = new ForumTypeDialogAdapter.ForumTypeGridSelect() {
            @Override
            public String onSelect(ForumTypeDialogAdapter.ForumGridType gridType) {
                //判断当前的话题是否为全部话题
                if (gridType.code == null || gridType.code.equals("")) {
                    if (typeAdapter != null) {
                        typeAdapter.clearSelect();
                    }
                } else {
                    if (allAdapter != null)
                        allAdapter.clearSelect();
                }
                // The outer listener is told first, then currentType is stored, and the code is
                // returned to the adapter that called onSelect.
                listener.onSelect(gridType);
                currentType = gridType;
                return gridType.code;
            }
        };
        //是否显示全部话题
        if (isAll) {
            allAdapter = new ForumTypeDialogAdapter(context, allList, select);
            gvForumTypeAllGrid.setAdapter(allAdapter);
        }
        typeAdapter = new ForumTypeDialogAdapter(context, typeList, select);
        gvForumTypeGrid.setAdapter(typeAdapter);

        //设置宽度
        WindowManager wm = ((Activity) context).getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int x = size.x;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = x;
        getWindow().setAttributes(params);
    }

    //当前所选话题
    public ForumTypeDialogAdapter.ForumGridType getCurrentType() {
        return currentType;
    }

    /**
     * Message code that handler checks before replacing the topic list.
     */
    private final static int GET_TYPE_SUCCESS = 1;
    private Runnable getForumTypeRunnable = new Runnable() {
        @Override
        public void run() {
            //判断网络是否正常
            if (NetUtils.checkNetworkConnection(context)) {
                //加载话题信息
                List<ForumType> forumTypeList = WarmApplication.webInterface.getForumTypeList(1, 20);
                if (null != forumTypeList && forumTypeList.size() > 0) {
                    List<ForumTypeDialogAdapter.ForumGridType> loaded = new ArrayList<>();
                    for (ForumType type : forumTypeList) {
                        // Server entries carry an image path, so BASE_URL is prefixed to form the
                        // image address, unlike the drawable ids used by the defaults.
                        loaded.add(new ForumTypeDialogAdapter.ForumGridType(WebImplement.BASE_URL + type.getImage(), type.getName(), type.getCode()));
                    }
                    // The grid's list is replaced through handler, which is created along with the
                    // dialog, so the list changes and notifyDataSetChanged run on that thread and
                    // not on the loading thread while the grid lays out.
                    handler.sendMessage(handler.obtainMessage(GET_TYPE_SUCCESS, loaded));
                }
            }
        }
    };
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_TYPE_SUCCESS:
                    // Clearing and refilling the same list object keeps typeAdapter pointing at
                    // it, so notifyDataSetChanged redraws the server topics in place of the
                    // defaults; the cast matches the list type sent from the runnable.
                    typeList.clear();
                    typeList.addAll((List<ForumTypeDialogAdapter.ForumGridType>) msg.obj);
                    typeAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

}
