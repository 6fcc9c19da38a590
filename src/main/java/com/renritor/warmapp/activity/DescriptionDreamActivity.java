/*
 * Shows one question of the dream-description flow in the R.id.fragment container. onCreate reads
 * a "type" extra and an optional serialized DreamService from the "bundle" extra. With no service
 * it opens question 1 of the four-question set. Otherwise the service's version string picks one
 * of three numbered fragment sets, and the stored question number picks the page. Each
 * turnToFragment method gives the fragment the same service under the "ds" argument. The static
 * currentQuestion records the page shown, and onBackPressed reports it as a draft to
 * MobclickAgent.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renritor.warmapp.R;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.fragment.DescriptionDreamFragment1_1;
import com.renritor.warmapp.fragment.DescriptionDreamFragment1_10;
import com.renritor.warmapp.fragment.DescriptionDreamFragment1_2;
import com.renritor.warmapp.fragment.DescriptionDreamFragment1_3;
import com.renritor.warmapp.fragment.DescriptionDreamFragment1_4;
import com.renritor.warmapp.fragment.DescriptionDreamFragment1_5;
import com.renritor.warmapp.fragment.DescriptionDreamFragment1_6;
import com.renritor.warmapp.fragment.DescriptionDreamFragment1_7;
import com.renritor.warmapp.fragment.DescriptionDreamFragment1_8;
import com.renritor.warmapp.fragment.DescriptionDreamFragment1_9;
import com.renritor.warmapp.fragment.DescriptionDreamFragment2_1;
import com.renritor.warmapp.fragment.DescriptionDreamFragment2_2;
import com.renritor.warmapp.fragment.DescriptionDreamFragment2_3;
import com.renritor.warmapp.fragment.DescriptionDreamFragment2_4;
import com.renritor.warmapp.fragment.DescriptionDreamFragment2_5;
import com.renritor.warmapp.fragment.DescriptionDreamFragment2_6;
import com.renritor.warmapp.fragment.DescriptionDreamFragment2_7;
import com.renritor.warmapp.fragment.DescriptionDreamFragment3_2;
import com.renritor.warmapp.fragment.DescriptionDreamFragment3_3;
import com.renritor.warmapp.fragment.DescriptionDreamFragment3_4;
import com.renritor.warmapp.fragment.DescriptionDreamFragmentText3_1;
import com.renritor.warmapp.fragment.DescriptionDreamFragmentVoice3_1;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述梦界面
 *
 */
@SuppressLint("NewApi")
public class DescriptionDreamActivity extends Activity {
	private Context context;
	/**
	 * When a service is passed in, onCreate overwrites this extra with the service's own type. It
	 * is only consulted for question 1 of the four-question set.
	 */
	private String type;//类别，im为文字
	/**
	 * Null for a new dream. Otherwise it is the saved record whose version and currentQuestion
	 * decide which page is restored.
	 */
	private DreamService ds;
	/**
	 * This is static, so the value belongs to the class rather than this instance. onBackPressed
	 * reports whatever number it holds when back is pressed.
	 */
	public static int currentQuestion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.description_dream);
		
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		Bundle bundle = intent.getBundleExtra("bundle");
		if(bundle != null) {
			ds = (DreamService)bundle.getSerializable("ds");
		}
		
		// A recreated activity keeps the question fragment restored with its state; a new one
		// would replace it and lose the draft that the restored fragment holds.
		if(savedInstanceState != null) {
			return;
		}
		if(ds == null) {//如果ds为null,是从梦界面添加梦的方式
			turnToFragment2(1);
			// A new dream always starts at page 1 of the newest set. turnToFragment2(1) chooses
			// the text or voice variant from the intent's type extra.
			currentQuestion = 1;
		} else {//如果ds不为null,是从梦界面继续添加梦的方式
			// Replacing the intent extra with the stored type means a resumed dream keeps its
			// original text or voice choice.
			type = ds.getType();//梦的类别
			// The version string selects the set: "3.3" uses the seven 2_x fragments, "3.5" uses
			// the four 3_x fragments, and any other value, including null, uses the ten 1_x
			// fragments. For example, version "3.5" with stored question 2 shows
			// DescriptionDreamFragment3_2.
			if(ds.getVersion() != null && ds.getVersion().equals("3.3")) {//如果是3.3版本，有七个问题
				turnToFragment1(ds.getCurrentQuestion());
				currentQuestion = ds.getCurrentQuestion();
			} else if(ds.getVersion() != null && ds.getVersion().equals("3.5")) {//如果是升级版本，有四个问题
				turnToFragment2(ds.getCurrentQuestion());
				currentQuestion = ds.getCurrentQuestion();
			} else {//如果是之前的版本，有十个问题
				turnToFragment(ds.getCurrentQuestion());
				currentQuestion = ds.getCurrentQuestion();
			}
		}
		
	}
	/**
	 * 显示Fragment,如果是版本升级前
	 * @param currentItem 当前的问题
	 */
	private void turnToFragment(int currentItem){//显示第几个问题

		// Maps question numbers 1 to 10 onto DescriptionDreamFragment1_1 through 1_10.
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment f = null;
		switch (currentItem) {
		case 1:
			f = new DescriptionDreamFragment1_1();
			break;
		case 2:
			f = new DescriptionDreamFragment1_2();
			break;
		case 3:
			f = new DescriptionDreamFragment1_3();
			break;
		case 4:
			f = new DescriptionDreamFragment1_4();
			break;
		case 5:
			f = new DescriptionDreamFragment1_5();
			break;
		case 6:
			f = new DescriptionDreamFragment1_6();
			break;
		case 7:
			f = new DescriptionDreamFragment1_7();
			break;
		case 8:
			f = new DescriptionDreamFragment1_8();
			break;
		case 9:
			f = new DescriptionDreamFragment1_9();
			break;
		case 10:
			f = new DescriptionDreamFragment1_10();
			break;

		default:
			break;
		}
		// The fragment reads the record from its arguments under "ds". On the new-dream path ds is
		// null, and that null is stored as well.
		Bundle bundle = new Bundle();
			bundle.putSerializable("ds", ds);
			f.setArguments(bundle);
		transaction.replace(R.id.fragment, f);
		// This commit variant still applies the replace if the activity's state has already been
		// saved, where a plain commit would throw.
		transaction.commitAllowingStateLoss();

	}
	/**
	 * 显示Fragment,如果是版本是3.3
	 * @param currentItem 当前的问题
	 */
	private void turnToFragment1(int currentItem){//显示第几个问题

		// Maps question numbers 1 to 7 onto DescriptionDreamFragment2_1 through 2_7 for "3.3"
		// records.
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment f = null;
		switch (currentItem) {
		case 1:
			f = new DescriptionDreamFragment2_1();
			break;
		case 2:
			f = new DescriptionDreamFragment2_2();
			break;
		case 3:
			f = new DescriptionDreamFragment2_3();
			break;
		case 4:
			f = new DescriptionDreamFragment2_4();
			break;
		case 5:
			f = new DescriptionDreamFragment2_5();
			break;
		case 6:
			f = new DescriptionDreamFragment2_6();
			break;
		case 7:
			f = new DescriptionDreamFragment2_7();
			break;
		default:
			break;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("ds", ds);
		f.setArguments(bundle);
		transaction.replace(R.id.fragment, f);
		transaction.commitAllowingStateLoss();

	}

	/**
	 * 显示Fragment,如果做梦者做的梦的版本是最新版
	 * @param currentItem 当前的问题
	 */
	private void turnToFragment2(int currentItem){//显示第几个问题

		// Maps question numbers 1 to 4 onto the newest fragments. Page 1 has a separate text and
		// voice variant.
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment f = null;
		switch (currentItem) {
			case 1:
				// The comparison is called on the literal, so a null type gives the voice fragment
				// instead of throwing.
				if("im".equals(type)) {//如果是文字的
					f = new DescriptionDreamFragmentText3_1();
				} else {//语音的方式
					f = new DescriptionDreamFragmentVoice3_1();
				}
				break;
			case 2:
				f = new DescriptionDreamFragment3_2();
				break;
			case 3:
				f = new DescriptionDreamFragment3_3();
				break;
			case 4:
				f = new DescriptionDreamFragment3_4();
				break;
			default:
				break;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("ds", ds);
		f.setArguments(bundle);
		transaction.replace(R.id.fragment, f);
		transaction.commitAllowingStateLoss();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Records an abandoned creation under event id "dreamCreate". The map holds the type, the
		// draft state and currentQuestion as a decimal string, so question 3 is sent as "3".
		Map map = new HashMap();
		map.put("type", type);
		map.put("state", "草稿");
		map.put("maxItemSeq", currentQuestion + "");
		MobclickAgent.onEvent(context,"dreamCreate",map);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause so the analytics library can measure time spent on this
		// screen.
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
