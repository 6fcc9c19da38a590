/* Stand-in for the JD Pay SDK's JDPayAuthor (not served): no payment is made; the activity gets a "cancelled" jdpay_Result through onActivityResult unless a test set the next result. */
package com.jdpaysdk.author;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class JDPayAuthor {

    private static final int JDPAY_REQUEST_CODE = 1024;
    private static final String RESULT_EXTRA = "jdpay_Result";
    private static final String CANCELLED = "{\"payStatus\":\"JDP_PAY_CANCEL\"}";
    private static String nextResultForTest;

    /** Test hook only: the jdpay_Result JSON the next author() delivers, once. Nothing in the app calls it. */
    public static synchronized void setNextResultForTest(String resultJson) {
        nextResultForTest = resultJson;
    }

    /** The result reaches activity.onActivityResult on the main thread after this returns. */
    public void author(final Activity activity, String orderId, String merchant, String appKey, String signData) {
        final String result;
        synchronized (JDPayAuthor.class) {
            result = nextResultForTest != null ? nextResultForTest : CANCELLED;
            nextResultForTest = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra(RESULT_EXTRA, result);
                deliver(activity, data);
            }
        });
    }

    private static void deliver(Activity activity, Intent data) {
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, JDPAY_REQUEST_CODE, Activity.RESULT_OK, data);
                return;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
