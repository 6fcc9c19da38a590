/*
 * Shows the signed-in user's posts under a title bar. onCreate sets the title from the my_forum
 * string, hides the share button and makes the back button close the screen. On first creation it
 * adds a MyForumFragment into R.id.fragment with the isMine argument set to true.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.fragment.MyForumFragment;

/**
 * 我的帖子：在 R.id.fragment 中显示 MyForumFragment（isMine=true，即当前登录用户的帖子）
 */
public class MyForumActivity extends Activity {
	private TextView centerTitle;
	private LinearLayout backLL;
	private LinearLayout shareLL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_forum);
		centerTitle = (TextView) findViewById(R.id.center_title);
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		shareLL = (LinearLayout) findViewById(R.id.share_LL);
		centerTitle.setText(getResources().getString(R.string.my_forum));
		shareLL.setVisibility(View.GONE);
		backLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Only on a fresh start: after recreation the fragment manager restores the fragment it
		// already holds, and adding another would stack a second copy over it.
		if (savedInstanceState == null) {
			MyForumFragment fragment = new MyForumFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isMine", true);
			fragment.setArguments(bundle);
			getFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
		}
	}
}
