/*
 * Shows the consulting notice at 90% of screen width and 80% of its height, with both highlighted
 * paragraphs recolored in the main color. An optional tick row toggles noPointFlag, and the rules
 * text opens WebviewActivity with the rules address. The confirm button saves the tick state for
 * the current user in the database before closing. isOk tells the caller whether the dialog closed
 * through that button rather than by back press, since only the button sets it.
 */
package com.renritor.warmapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.WebviewActivity;
import com.renritor.warmapp.entity.UserFlag;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.SystemUtils;

/**
 * 类名: IMConsultingNeedKnowDialog
 * 描述: 咨询须知弹出框
 */
public class IMConsultingNeedKnowDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private TextView textView3;
    private TextView textView4;
    private LinearLayout noPointLL;
    /**
     * Starts unticked and flips on each tap of no_point_ll; it is read only when the confirm
     * button is pressed.
     */
    private boolean noPointFlag = false;
    private ImageView noPointImage;
    private TextView roleTV;
    private Button button;
    /**
     * When false, the tick row is hidden and the confirm button writes nothing to the database.
     */
    private boolean noPointShow = true;
    /**
     * Never reset to false once set, so a reused instance keeps reporting true after its first
     * confirm.
     */
    private boolean isOk = false;

    /**
     * 构造函数
     * @param context
     * @param themeResId
     * @param noPointShow
     */
    public IMConsultingNeedKnowDialog(Context context, int themeResId, boolean noPointShow) {
        super(context, themeResId);
        this.context = context;
        this.noPointShow = noPointShow;
    }

    public boolean isOk() {
        return isOk;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_consulting_need_know);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        //设置宽高
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        p.gravity = Gravity.CENTER;
        // Elements 0 and 1 of the list from SystemUtils.getWidthAndHeight are scaled and
        // truncated, e.g. 1080 by 1920 gives 972 by 1536 pixels; the list is fetched twice, once
        // per dimension.
        p.width = (int) ((Integer) SystemUtils.getWidthAndHeight(context).get(0) * 0.9);
        p.height = (int) ((Integer) SystemUtils.getWidthAndHeight(context).get(1) * 0.8);
        window.setAttributes(p);

        textView3 = (TextView) findViewById(R.id.text_view3);
        textView4 = (TextView) findViewById(R.id.text_view4);
        SpannableStringBuilder spannable = new SpannableStringBuilder(textView3.getText().toString());
        SpannableStringBuilder spannable1 = new SpannableStringBuilder(textView4.getText().toString());
        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.main_color));
        ForegroundColorSpan span1 = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.main_color));
        // Each span runs from 0 to the full text length, so the whole paragraph takes main_color;
        // the layout text is copied into a builder first because a span needs a Spannable.
        spannable.setSpan(span, 0, textView3.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable1.setSpan(span1, 0, textView4.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView3.setText(spannable);
        textView4.setText(spannable1);

        noPointLL = (LinearLayout) findViewById(R.id.no_point_ll);
        noPointImage = (ImageView) findViewById(R.id.no_point_img);
        roleTV = (TextView) findViewById(R.id.role_tv);
        button = (Button) findViewById(R.id.button);

        if (noPointShow) {
            noPointLL.setVisibility(View.VISIBLE);
        } else {
            noPointLL.setVisibility(View.GONE);
        }

        noPointLL.setOnClickListener(this);
        roleTV.setOnClickListener(this);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_point_ll:
                if (!noPointFlag) {
                    // The image swaps between the selected and normal drawables so the tick shown
                    // always matches noPointFlag.
                    noPointImage.setImageResource(R.drawable.explain_dream_no_point_selected);
                    noPointFlag = true;
                } else {
                    noPointImage.setImageResource(R.drawable.explain_dream_no_point_nomal);
                    noPointFlag = false;
                }
                break;
            case R.id.role_tv:
                Intent intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("title", context.getResources().getString(R.string.begin_consulting_role_title));
                // The title and url extras are what WebviewActivity receives; the url comes from
                // Constant.consultingRole.
                intent.putExtra("url", Constant.consultingRole);
                context.startActivity(intent);
                break;
            case R.id.button:
                // The user record is looked up by the username stored in spf1 under
                // Constant.mUsername, and the same key is read again below when a new record is
                // created.
                UserFlag userFlag = WarmApplication.dbManager.findUserFlagByUserName(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
                if (noPointShow) {
                    // Ticked stores 1 and unticked stores 0, so confirming without the tick also
                    // clears an earlier 1; an existing record is updated, otherwise a new one is
                    // added with the username and the flag.
                    if (noPointFlag) {
                        if (null != userFlag) {
                            userFlag.setConsultingNeedKnow(1);
                            WarmApplication.dbManager.updateUserFlag(userFlag);
                        } else {
                            userFlag = new UserFlag();
                            userFlag.setUserName(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
                            userFlag.setConsultingNeedKnow(1);
                            WarmApplication.dbManager.addUserFlag(userFlag);
                        }
                    } else {
                        if (null != userFlag) {
                            userFlag.setConsultingNeedKnow(0);
                            WarmApplication.dbManager.updateUserFlag(userFlag);
                        } else {
                            userFlag = new UserFlag();
                            userFlag.setUserName(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
                            userFlag.setConsultingNeedKnow(0);
                            WarmApplication.dbManager.addUserFlag(userFlag);
                        }
                    }
                }
                // Set before dismiss, so a dismiss listener that reads isOk already sees true.
                isOk = true;
                dismiss();
                break;
        }

    }
}
