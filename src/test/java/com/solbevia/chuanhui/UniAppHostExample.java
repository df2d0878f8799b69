/*
 * Drives the plugin and the wxapi activity from Robolectric the way the host would, for tests and
 * for a command-line run. callFromPage reads the module registry from the app's assets, builds the
 * matching module by reflection and invokes the named method with the options and callback. run
 * takes videoPath and an optional frame image from system properties and plants that frame in the
 * decoder shadow. It then prints the callback's JSON, starts the activity resolved from the
 * manifest and reports whether it finished.
 */
package com.solbevia.chuanhui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Does the hosts' part, as the README's command runs it: the phone's decoder, the uni-app runtime
 * (which loads the modules that dcloud_uniplugins.json registers and calls them from a page) and
 * WeChat (which starts WXEntryActivity after a share or sign-in).
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHostExample {

    /** Calls a registered module's {@link UniJSMethod} by name, as a page does through the runtime. */
    public static void callFromPage(String plugin, String method, JSONObject options, UniJSCallback callback)
            throws Exception {
        // Try-with-resources closes the asset stream on every exit, including the return and the
        // throws.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("dcloud_uniplugins.json")) {
            // Expects {"nativePlugins":[{"plugins":[{"type","name","class"}]}]}. A missing array
            // comes back null and fails the loop with a NullPointerException.
            for (Object group : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("nativePlugins")) {
                for (Object entry : ((JSONObject) group).getJSONArray("plugins")) {
                    JSONObject registered = (JSONObject) entry;
                    // Only "module" entries count, and the first name match wins, so later
                    // duplicates are never reached.
                    if ("module".equals(registered.getString("type")) && plugin.equals(registered.getString("name"))) {
                        // A fresh instance per call needs a public no-argument constructor, and no
                        // module state carries over between calls.
                        Object module = Class.forName(registered.getString("class")).getConstructor().newInstance();
                        // getMethod finds only a public method taking exactly (JSONObject,
                        // UniJSCallback).
                        Method called = module.getClass().getMethod(method, JSONObject.class, UniJSCallback.class);
                        // A public method without the annotation is treated as absent, just as a
                        // page could not reach it.
                        if (!called.isAnnotationPresent(UniJSMethod.class)) throw new NoSuchMethodException(method);
                        // Exceptions thrown inside the module arrive wrapped in
                        // InvocationTargetException.
                        called.invoke(module, options, callback);
                        return;
                    }
                }
            }
        }
        // Reached only when no registered module carries that name.
        throw new ClassNotFoundException(plugin);
    }

    @Test
    public void run() throws Exception {
        // With no properties the module gets an empty path and the decoder holds no frame, which
        // exercises the no-image answer.
        String videoPath = System.getProperty("videoPath", "");
        String frame = System.getProperty("frame", "");
        if (!frame.isEmpty()) {
            // What the phone's decoder would read from the video at time 0.
            ShadowMediaMetadataRetriever.addFrame(Uri.parse(videoPath).getPath(), 0, BitmapFactory.decodeFile(frame));
        }

        JSONObject options = new JSONObject();
        options.put("videoPath", videoPath);
        CountDownLatch called = new CountDownLatch(1);
        callFromPage("uni-mediatool", "getVideoFrameAtTime", options, data -> {
            // WriteMapNullValue keeps null fields, so a null videoImage still shows in the output.
            System.out.println(JSON.toJSONString(data, SerializerFeature.WriteMapNullValue));
            called.countDown();
        });
        // A missing callback is only reported, since run prints results instead of asserting.
        if (!called.await(10, TimeUnit.SECONDS)) System.out.println("no callback within 10 s");

        Intent intent = new Intent().setComponent(
                ComponentName.unflattenFromString("com.solbevia.chuanhui/.wxapi.WXEntryActivity"));
        // Resolving through the package manager proves the manifest declares the activity. An
        // undeclared one yields null here and a NullPointerException.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
                .create().get();
        // Finishing right after create means the activity ended itself during onCreate.
        System.out.println(info.name + (activity.isFinishing() ? " ended" : " is still open"));
    }
}
