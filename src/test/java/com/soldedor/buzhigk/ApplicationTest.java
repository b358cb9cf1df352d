/*
 * Checks that Robolectric starts the application class named in the manifest and that
 * MyApplication.getInstance() returns that same object.
 */
package com.soldedor.buzhigk;

import static org.junit.Assert.assertSame;

import com.soldedor.buzhigk.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void applicationStartsFromTheManifest() {
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.getInstance());
    }
}
