/*
 * Stores a uid with a lifetime of 1 and an empty string with none; after 1100 ms the first reads
 * null while the empty string still reads "", not null.
 */
package com.soldedor.buzhigk.util.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ACacheTest {

    @Test
    public void entryExpiresAfterItsLifetimeAndBlankReadsEmpty() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ACache.get(app).put("user_info_uid", "12", 1);
        ACache.get(app).put("user_login_info", "");
        assertEquals("12", ACache.get(app).getAsString("user_info_uid"));
        assertEquals("", ACache.get(app).getAsString("user_login_info"));
        Thread.sleep(1100);
        assertNull(ACache.get(app).getAsString("user_info_uid"));
        assertEquals("", ACache.get(app).getAsString("user_login_info"));
    }
}
