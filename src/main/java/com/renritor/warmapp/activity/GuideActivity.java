/*
 * Shows a two-page introductory pager: a plain image page, then a last page with an image and a
 * button that opens MainActivity with "isNewVersion" set to true and closes the guide. onCreate
 * builds the page views, adds one indicator dot per page to viewPagePointLL, and hands the views
 * list to GuideViewPagerAdapter. MyOnPageChangeListener reads the same list and the dot children
 * to highlight the current dot and to hide the dots on the last page. Back presses are ignored,
 * and resume and pause are reported to MobclickAgent.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renritor.warmapp.R;
import com.renritor.warmapp.adapter.GuideViewPagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class GuideActivity extends Activity {
    private Context context;
    private ViewPager viewPager;
    private LinearLayout viewPagePointLL;
    /**
     * Order matters here: entry i matches dot child i in viewPagePointLL, and the last entry is
     * the page with the button.
     */
    private ArrayList<View> views = new ArrayList<View>();
    private ImageView image4;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.guide);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPagePointLL = (LinearLayout) findViewById(R.id.view_page_point_ll);

        ImageView image = (ImageView) getLayoutInflater().inflate(R.layout.view_page_item, null);

        FrameLayout frameLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.view_pager_item_button, null);
        image4 = (ImageView) frameLayout.findViewById(R.id.image);
        button = (Button) frameLayout.findViewById(R.id.button);

        image.setBackgroundResource(R.drawable.guide_img1);
        image4.setBackgroundResource(R.drawable.guide_img3);

        // The image page goes first and the button page last, because onPageSelected treats the
        // last index as the page that hides the dots.
        views.add(image);
        views.add(frameLayout);

        for (int i = 0; i < views.size(); i++) {
            Button textView = new Button(context);
            // LayoutParams sizes are in pixels, so each dot is 25 by 8 px with 5 px side margins;
            // two dots take 2 * (25 + 10) = 70 px of width.
            android.widget.LinearLayout.LayoutParams pam = new android.widget.LinearLayout.LayoutParams(25, 8);
            pam.setMargins(5, 0, 5, 0);
            textView.setLayoutParams(pam);// 设置小圆点之间的间隔
            // Dot 0 starts selected because the pager opens on page 0.
            if (i == 0) {
                textView.setBackgroundResource(R.drawable.view_pager_point_selected);
            } else {
                textView.setBackgroundResource(R.drawable.view_pager_point_nomal);
            }
            viewPagePointLL.addView(textView);
        }

        viewPager.setAdapter(new GuideViewPagerAdapter(views));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        button = (Button) frameLayout.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling finish() after starting MainActivity takes the guide off the back stack,
                // so pressing back in MainActivity does not return here.
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("isNewVersion", true);
                startActivity(intent);
                finish();
            }
        });
        if (views == null || views.size() == 0) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("isNewVersion", true);
            startActivity(intent);
            finish();
        }

    }

    /**
     * The empty body ignores the back key, so the guide can only be left through the button on the
     * last page.
     */
    @Override
    public void onBackPressed() {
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

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {

            // The modulo keeps the index inside the views list; with two pages, position 1 maps to
            // 1, which is the last page, so the dots are hidden.
            int newPosition = position % views.size();
            for (int i = 0; i < views.size(); i++) {
                Button button = (Button) viewPagePointLL.getChildAt(i);
                if (newPosition == views.size() - 1) {
                    viewPagePointLL.setVisibility(View.GONE);
                } else {
                    viewPagePointLL.setVisibility(View.VISIBLE);
                }
                // getChildAt returns null for an index past the child count, and such a dot is
                // skipped.
                if (button != null) {
                    if (i == newPosition) {
                        button.setBackgroundResource(R.drawable.view_pager_point_selected);
                    } else {
                        button.setBackgroundResource(R.drawable.view_pager_point_nomal);
                    }
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }
}
