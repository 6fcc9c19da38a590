/* Stand-in for the Umeng U-Share SDK's WXCallbackActivity (not served): the WeChat return screen, a plain Activity. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
