package com.soldedor.buzhigk;

import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.ListView;

import com.soldedor.buzhigk.server.BackendServer;
import com.soldedor.buzhigk.service.polyv.PolyvDLNotificationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * The backend stand-in (stubs/server) in-process for the tests, on 127.0.0.1:18080 (HTTP) and 18081 (chat).
 */
public final class Backend {

    private Backend() {
    }

    /** Starts the server once per JVM; later calls do nothing while it runs. */
    public static void start() {
        try {
            BackendServer.start(18080, 18081);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The host's part of binding the app's download service: hands over the service's binder. */
    public static void hostDownloadService() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(null,
                Robolectric.setupService(PolyvDLNotificationService.class).onBind(null));
    }

    /** Takes the server down (the app then finds no server). */
    public static void stop() {
        BackendServer.stop();
    }

    /** Brings the server back with the state it had. */
    public static void restart() {
        stop();
        start();
    }

    /** Scrolls the list to its last row and lets it settle there, as a finger would; waits for what that asks. */
    public static void scrollToEnd(ListView list) {
        fling(list);
        await();
    }

    /** Scrolls to the end twice in a row, the second time before the page asked for has come; then waits. */
    public static void scrollTwiceToEnd(ListView list) {
        fling(list);
        fling(list);
        await();
    }

    /** Scrolls the list to its last row and lets it settle there, without waiting for what that asks. */
    public static void fling(ListView list) {
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScroll(list, 0, list.getCount(), list.getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Runs the main looper until the server has been quiet for 300 ms (at most 10 s). */
    public static void await() {
        long since = System.currentTimeMillis();
        await(() -> System.currentTimeMillis() - since >= 300 && BackendServer.idle(300));
    }

    /** Runs the main looper until the condition holds (at most 10 s); returns whether it held. */
    public static boolean await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return true;
            } else if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
