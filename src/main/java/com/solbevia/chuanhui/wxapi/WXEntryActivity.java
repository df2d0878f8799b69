/*
 * Adds nothing to AbsWXCallbackActivity; it gives that base class a concrete type here.
 */
package com.solbevia.chuanhui.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
