/*
 * Collects a feedback text and an optional contact from the user and sends them to the server.
 * onCreate sizes the window from SystemUtils, binds the views and wires both buttons to onClick. A
 * commit joins the text, the contact, and the device model, Android release and SDK level into
 * feedBackStr. runnable then posts that string through WarmApplication.webInterface on a new
 * thread while the dialog closes.
 */
package com.renritor.warmapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;

/**
 * 类名: FeedBackDialog
 * 描述: 反馈意见弹出框
 */
public class FeedBackDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private EditText editText;//描述
    private TextView textCount;  //输入字数提示
    private Button commitButton;  //提交
    private Button cancleButton;  //关闭
    private EditText contactET;  //联系方式
    /**
     * Written by onClick on the click thread and read later by runnable, which is started only
     * after the string is fully built.
     */
    private String feedBackStr;  //反馈意见

    /**
     * 构造函数
     * @param context
     * @param themeResId
     */
    public FeedBackDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back_dialog);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        //设置宽高
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // Element 0 of the list from SystemUtils.getWidthAndHeight is cast to Integer and scaled,
        // e.g. 1080 gives 864.0, truncated to 864 pixels; only the width changes, and the height
        // keeps the value already in the window attributes.
        p.width = (int) ((Integer) SystemUtils.getWidthAndHeight(context).get(0) * 0.8);
        window.setAttributes(p);

        editText = (EditText) findViewById(R.id.edit_text);  //内容
        contactET = (EditText) findViewById(R.id.contact_et);   //联系方式
        textCount = (TextView) findViewById(R.id.count_text);  //显示字符

        commitButton = (Button) findViewById(R.id.commit_button); //提交
        cancleButton = (Button) findViewById(R.id.cancle_button);  //取消

        commitButton.setOnClickListener(this);
        cancleButton.setOnClickListener(this);

        AppUtils.limitTextCount(editText, textCount, 200);   //最多输入200个字

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit_button:  //提交
                feedBackStr = editText.getText().toString().trim();
                // Only the trimmed description is checked, so an empty contact still passes and
                // leaves an empty value after contacts:.
                if (!StringUtils.isNotNull(feedBackStr)) { //内容为空
                    StringUtils.makeText(context, context.getResources().getString(R.string.feed_back_null));
                    return;
                }
                //附加联系方式
                feedBackStr = feedBackStr+" ,contacts:"+contactET.getText().toString().trim();
                // If building the device part throws, the trace is printed and feedBackStr keeps
                // the text and contact, so the submission still goes ahead.
                try {
                    //获取手机型号和系统版本
                    feedBackStr = feedBackStr+" ,TelModel:"+getSystemModel()+" ,Ver:"+getSystemVersion()+" ,Code："+ getSDKVersion();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //提交反馈意见到服务端
                StringUtils.makeText(context, context.getResources().getString(R.string.commit_success));
                // The success toast is shown before this thread starts, and nothing here waits for
                // or reads the result of the feedback call.
                new Thread(runnable).start();
                FeedBackDialog.this.dismiss();
                break;
            case R.id.cancle_button:
                FeedBackDialog.this.dismiss();
                break;
        }
    }

    //获取SDK_INT版本号
    private Integer getSDKVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    //获取手机型号
    private String getSystemModel() {
        return android.os.Build.MODEL;
    }

    //获取Android版本号
    private String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Reads feedBackStr when it runs rather than when it is created; every argument but the last
     * is null or 0.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //提交反馈意见到服务端
            WarmApplication.webInterface.feedback(null, 0, 0, 0, 0, 0, feedBackStr);
        }
    };
}
