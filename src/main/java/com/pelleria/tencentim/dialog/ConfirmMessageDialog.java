/*
 * Shows a centered modal confirmation with one message and two buttons whose labels the caller
 * supplies, and records which button closed it. Callers construct it, call show(), then read
 * isOk() from a dismiss listener. onCreate builds the views from the stored strings. onClick sets
 * the flag before dismissing, so the flag is settled by the time dismiss listeners run.
 */
package com.pelleria.tencentim.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelleria.lib.util.SystemUtils;
import com.pelleria.tencentim.R;

public class ConfirmMessageDialog extends Dialog implements
        View.OnClickListener {
    private TextView messageTV;
    private Button okButton;
    private Button cancelButton;
    private Context context;
    private String messageStr;
    private String OkStr;
    private String cancelStr;
    /**
     * Stays false unless the OK button closes the dialog; closing with the back key, which
     * setCancelable(true) allows, leaves it false.
     */
    private boolean isOk = false;
    private boolean fromHtml = false;

    public ConfirmMessageDialog(Context context, int theme, String messageStr,
                                String OkStr, String cancelStr) {
        super(context, theme);
        this.context = context;
        this.messageStr = messageStr;
        this.OkStr = OkStr;
        this.cancelStr = cancelStr;
    }

    public ConfirmMessageDialog(Context context, int theme, String messageStr,
                                String OkStr, String cancelStr, boolean fromHtml) {
        super(context, theme);
        this.context = context;
        this.messageStr = messageStr;
        this.OkStr = OkStr;
        this.cancelStr = cancelStr;
        this.fromHtml = fromHtml;
    }

    public boolean isOk() {
        return isOk;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.confirm_message_dialog);
        // Taps outside do not close the dialog; only the two buttons or the back key do.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;

        // The width is 85% of the first value from getWidthAndHeight, truncated to int; 1080 gives
        // 918.
        wl.width = (int) (SystemUtils.getWidthAndHeight(context).get(0) * 0.85d);
        window.setAttributes(wl);

        messageTV = (TextView) findViewById(R.id.messate_tv);
        okButton = (Button) findViewById(R.id.ok_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);

        if (fromHtml) {
            messageTV.setText(Html.fromHtml(messageStr));
        } else {
            messageTV.setText(messageStr);
        }


        okButton.setText(OkStr);
        cancelButton.setText(cancelStr);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The flag is set before dismiss() so that a dismiss listener reading isOk() sees this
        // click.
        if (id == R.id.ok_button) {
            isOk = true;
            this.dismiss();
        } else if (id == R.id.cancel_button) {
            isOk = false;
            this.dismiss();
        }
    }
}
