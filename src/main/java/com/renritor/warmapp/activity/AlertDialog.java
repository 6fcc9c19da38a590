/*
 * Empty Activity subclass marked deprecated; it adds no behavior.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;

@Deprecated
public class AlertDialog extends Activity {
}
