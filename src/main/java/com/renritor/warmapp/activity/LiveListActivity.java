/*
 * Hosts a LiveFragment below a title bar with a back button and a hidden share button. onCreate
 * reuses the fragment registered under the tag "live" in the framework FragmentManager, or creates
 * a new one. It shows the fragment if it is already added, and otherwise adds it to R.id.fragment
 * under that tag. Clicking back_ll finishes the activity.
 */
package com.renritor.warmapp.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.fragment.LiveFragment;

// 全部Live列表
public class LiveListActivity extends FragmentActivity {
    private LiveFragment liveFragment = null;
    private Context context;
	/** title **/
	private TextView center_title;
	private LinearLayout back_ll;
	private LinearLayout share_LL;
	private ImageView share_img;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
        context = this;
		getIntent();
		setContentView(R.layout.activity_live_list);
		center_title = (TextView) findViewById(R.id.center_title);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		share_LL = (LinearLayout) findViewById(R.id.share_LL);
		share_img = (ImageView) findViewById(R.id.share_img);

		center_title.setText(getResources().getString(
				R.string.center_title_forum));
		share_LL.setOnClickListener(myClick);
		share_LL.setVisibility(View.GONE);
		back_ll.setOnClickListener(myClick);

        // After the activity is recreated, the framework restores the fragment under the tag
        // "live", so looking it up first keeps a second instance from being created.
        liveFragment = (LiveFragment) getFragmentManager().findFragmentByTag("live");
        if (liveFragment == null) {
            // 如果Fragment为空,则创建一个
            liveFragment = new LiveFragment();
        }
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transactionn = fragmentManager.beginTransaction();
        transactionn.commit();
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        // liveFragment is looked up by tag or created just above, so isAdded is false on a fresh
        // instance and the add branch runs.
        if (liveFragment != null && liveFragment.isAdded()) {
            // 如果fragment已经存在则将其显示出来
            transaction.show(liveFragment).commit();
        } else {
            // 否则采加一个新的fragment到activity里
            this.getFragmentManager().beginTransaction()
                    .add(R.id.fragment, liveFragment, "live").commit();
        }
	}

	/**
	 * Only back_ll is handled; share_LL is also registered with this listener, but its clicks fall
	 * through the switch and do nothing.
	 */
	private View.OnClickListener myClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll:
				finish();
				break;
			}
		}
	};
}
