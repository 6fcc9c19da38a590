/* Stand-in for the Alipay SDK's PayTask (not served): no payment is made; pay() answers "user cancelled" (6001) unless a test set the next result. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";
    private static String nextResultForTest;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Test hook only: the raw result string the next pay() returns, once. Nothing in the app calls it. */
    public static synchronized void setNextResultForTest(String result) {
        nextResultForTest = result;
    }

    /**
     * Both arguments are ignored and it returns at once; the SDK blocks while the user pays in
     * Alipay.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        synchronized (PayTask.class) {
            String result = nextResultForTest;
            nextResultForTest = null;
            return result != null ? result : CANCELLED;
        }
    }
}
