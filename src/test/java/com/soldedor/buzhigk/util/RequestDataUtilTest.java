/*
 * Checks that, with the backend stopped, both requestNew and request call back once each with an
 * empty string, and that they do so on the main thread.
 */
package com.soldedor.buzhigk.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soldedor.buzhigk.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RequestDataUtilTest {

    @Test
    public void serverDownCallsBackWithEmptyStringOnMainThread() throws Exception {
        Backend.stop();
        final List<String> results = new ArrayList<>();
        RequestDataUtil.RequestCallback callback = new RequestDataUtil.RequestCallback() {
            @Override
            public void requestData(String result) {
                // A callback off the main thread records a marker text, so the final assert shows
                // it.
                results.add(Looper.myLooper() == Looper.getMainLooper() ? result : "not on the main thread");
            }
        };
        Map<String, Object> params = new HashMap<>();
        params.put("uid", 1);
        // The params map goes only to request; requestNew is given null.
        new RequestDataUtil(RuntimeEnvironment.getApplication()).requestNew("/Index", null, callback, "GET");
        new RequestDataUtil(RuntimeEnvironment.getApplication()).request("thread/sign", params, callback);
        // Up to 100 rounds of 50 ms, about 5 s, idling the main looper each round so the posted
        // callbacks run; it ends early once both results are in.
        for (int i = 0; i < 100 && results.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // "[, ]" is two empty strings.
        assertEquals("[, ]", results.toString());
    }
}
