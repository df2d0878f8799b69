/*
 * Checks that a page's getVideoFrameAtTime call to the uni-mediatool module answers with the
 * video's frame at time 0 as a string that decodes back to that frame. It also checks that each
 * call releases its decoder exactly once. Frames and errors are planted in Robolectric's retriever
 * shadow by file path, and the @Config-registered subclass counts release calls. Each test reads
 * the counter before its call and expects one more after, so the check holds whatever order the
 * tests run in.
 */
package com.sellador.uni_mediatool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import com.alibaba.fastjson.JSONObject;
import com.solbevia.chuanhui.UniAppHostExample;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LkVideoFrameTest.ReleaseCountingRetriever.class)
public class LkVideoFrameTest {

    /** Robolectric's decoder, counting the retrievers that are released. */
    @Implements(MediaMetadataRetriever.class)
    public static class ReleaseCountingRetriever extends ShadowMediaMetadataRetriever {
        /**
         * Static so one count spans every retriever instance, and atomic because release may run
         * off the test thread.
         */
        static final AtomicInteger released = new AtomicInteger();

        @Implementation
        protected void release() {
            released.incrementAndGet();
        }
    }

    private static JSONObject callFromPage(String videoPath) throws Exception {
        // Capacity one holds the single expected result, so a second callback makes add throw
        // IllegalStateException.
        BlockingQueue<Object> results = new ArrayBlockingQueue<>(1);
        JSONObject options = new JSONObject();
        options.put("videoPath", videoPath);
        UniAppHostExample.callFromPage("uni-mediatool", "getVideoFrameAtTime", options, results::add);
        // Waits up to 10 s for a callback made from another thread. A null here means none came,
        // and the next assert fails.
        Object result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("callback never came", result);
        // Assumes the module answers with a JSONObject; any other type throws ClassCastException.
        return (JSONObject) result;
    }

    @Test
    public void pageGetsFirstFrameAsBase64Jpeg() throws Exception {
        Bitmap frame = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        ShadowMediaMetadataRetriever.addFrame("/storage/DCIM/clip.mp4", 0, frame);
        int released = ReleaseCountingRetriever.released.get();

        Bitmap image = LkThread.base64ToBitmap(callFromPage("file:///storage/DCIM/clip.mp4").getString("videoImage"));

        assertEquals(16, image.getWidth());
        assertEquals(8, image.getHeight());
        // Samples the centre of the 16x8 image. Thresholds are used instead of equality because
        // lossy encoding can shift pure red slightly.
        int pixel = image.getPixel(8, 4);
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
        assertEquals(released + 1, ReleaseCountingRetriever.released.get());
    }

    @Test
    public void emptyPathOrUnreadableVideoCallsBackWithNoImage() throws Exception {
        // An empty path must still call back.
        JSONObject result = callFromPage("");
        // containsKey separates an explicit null image from a missing key.
        assertTrue(result.containsKey("videoImage"));
        assertNull(result.getString("videoImage"));

        // Makes setting this path as the data source throw, as an unreadable video would.
        ShadowMediaMetadataRetriever.addException(
                DataSource.toDataSource("/storage/DCIM/broken.mp4"),
                new IllegalArgumentException("not a video"));
        int released = ReleaseCountingRetriever.released.get();
        // Expects null for the failed read, with the retriever still released on that failure
        // path.
        assertNull(LkThread.getVideoImage("file:///storage/DCIM/broken.mp4", 0));
        assertEquals(released + 1, ReleaseCountingRetriever.released.get());
    }
}
