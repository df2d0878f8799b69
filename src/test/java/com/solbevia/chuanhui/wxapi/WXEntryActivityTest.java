/*
 * Verifies that the wxapi entry activity is declared exported, so another app can start it by
 * explicit component name. It also checks that the activity finishes itself as soon as it is
 * created.
 */
package com.solbevia.chuanhui.wxapi;

import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void weChatStartsItByNameAndItEnds() throws Exception {
        ComponentName name = new ComponentName("com.solbevia.chuanhui", "com.solbevia.chuanhui.wxapi.WXEntryActivity");
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0);
        // Without exported, only this app could launch it, and an outside caller's start would
        // fail.
        assertTrue(info.exported);

        Intent intent = new Intent().setComponent(name);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
        // isFinishing right after create shows finish ran within onCreate.
        assertTrue(activity.isFinishing());
    }
}
