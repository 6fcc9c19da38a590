/* Stand-in for the Umeng U-Share SDK's WBShareCallBackActivity (not served): the Weibo share return screen, a plain Activity. */
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
