/*
 * Adds nothing to WBShareCallBackActivity, so every behavior is inherited.
 */
package com.renritor.warmapp;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
