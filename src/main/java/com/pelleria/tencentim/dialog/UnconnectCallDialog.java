/*
 * Shows a centered two-button dialog from a fixed layout and records whether the OK button closed
 * it. Callers read isOk() after dismissal.
 */
package com.pelleria.tencentim.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.pelleria.lib.util.SystemUtils;
import com.pelleria.tencentim.R;

public class UnconnectCallDialog extends Dialog implements
        View.OnClickListener {

    private Button button1;
    private Button button2;
    private Context context;
    /**
     * False unless the OK button closed the dialog; a back-key close leaves it false.
     */
    private boolean isOk = false;
    public UnconnectCallDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public boolean isOk() {
        return isOk;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.unconnect_call_dialog);

        setCanceledOnTouchOutside(false);
        setCancelable(true);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;

        // The width is 70% of the first value from getWidthAndHeight, truncated; 1000 gives 700.
        wl.width = (int) (SystemUtils.getWidthAndHeight(context).get(0) * 0.7d);
        window.setAttributes(wl);

        // The field names follow their order here: button1 is the cancel button and button2 is the
        // OK button.
        button1 = (Button) findViewById(R.id.cancel_button);
        button2 = (Button) findViewById(R.id.ok_button);

        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_button) {
            isOk = false;
            this.dismiss();
        } else if (id == R.id.ok_button) {
            isOk = true;
            this.dismiss();
        }
    }
}
