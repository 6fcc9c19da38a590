/*
 * Opens the re-recording screen for an existing dream. The DreamService is taken from the "ds"
 * entry of the intent's "bundle" extra and handed to DescriptionDreamFragmentVoice3_1 in preview
 * mode, inside the R.id.fragment container of the description_dream layout. If the bundle is
 * missing, the fragment receives a null "ds".
 */
package com.renritor.warmapp.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.renritor.warmapp.R;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.fragment.DescriptionDreamFragmentVoice3_1;
import com.umeng.analytics.MobclickAgent;

/**
 * 重新录音的
 */
public class ReRecoringActivity extends Activity {
	private Context context;

    private DreamService ds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.description_dream);

        Bundle b = getIntent().getBundleExtra("bundle");

        if (b != null) {
            ds = (DreamService) b.getSerializable("ds");
        }

        turnToFragment();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void turnToFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment fragment = new DescriptionDreamFragmentVoice3_1();
        Bundle b = new Bundle();
        b.putSerializable("ds", ds);
        // isPreview true tells the fragment it is editing an existing recording rather than
        // starting a new one.
        b.putBoolean("isPreview", true);

        fragment.setArguments(b);

        ft.replace(R.id.fragment, fragment);
        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

}
