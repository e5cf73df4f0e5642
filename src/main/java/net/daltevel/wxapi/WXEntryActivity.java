package net.daltevel.wxapi;

import android.app.Activity;

// SKELETON: compiles only; to be written.
public class WXEntryActivity extends Activity {
}
