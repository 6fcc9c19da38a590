package com.renritor.warmapp.fragment;

/**
 * 主界面第 2 个标签“发现”。就是 InterestFragment（兴趣列表、广告图、圆梦/减压/测试入口），
 * IndexActiviy 用的是这个名字。
 */
public class DreamFragment extends InterestFragment {
}
