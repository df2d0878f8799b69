/*
 * Exposes a JS method that takes "videoPath" from the options and runs LkThread on a new thread,
 * so frame reading and encoding stay off the UI thread. The callback is invoked later from that
 * thread.
 */
package com.sellador.uni_mediatool;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class LkVideoFrame extends UniModule {

    /**
     * 视频截图
     */
    @UniJSMethod(uiThread = true)
    public void getVideoFrameAtTime(JSONObject options, final UniJSCallback callback) {
        if (options == null || callback == null) return;

        String videoPath = options.getString("videoPath");
        if (TextUtils.isEmpty(videoPath)) {
            videoPath = "";
        }
        LkThread thread = new LkThread(callback, videoPath);
        new Thread(thread).start();
    }
}
