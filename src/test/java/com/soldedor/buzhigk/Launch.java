package com.soldedor.buzhigk;

import com.soldedor.buzhigk.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start with Robolectric as its host: `mvn -q test -Dtest=Launch`.
 * It starts the backend stand-in, creates the application from the manifest and prints what it has made.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        Backend.start();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        System.out.println("Started " + app.getPackageName() + " (" + app.getClass().getSimpleName() + "): "
                + app.getString(R.string.app_name));
    }
}
