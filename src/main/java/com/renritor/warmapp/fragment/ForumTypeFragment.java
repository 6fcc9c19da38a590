package com.renritor.warmapp.fragment;

import com.renritor.warmapp.activity.ForumAllListFragment;

/**
 * 主界面的论坛页（IndexActiviy.showForumFragment）。就是按分类浏览帖子的 ForumAllListFragment，
 * IndexActiviy 在这里用的是这个名字。
 */
public class ForumTypeFragment extends ForumAllListFragment {
}
