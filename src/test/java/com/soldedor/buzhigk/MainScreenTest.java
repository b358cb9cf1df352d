/*
 * Robolectric tests of the home screen: each test gets a fresh MainActivity from the field
 * initializer, since JUnit creates a new test instance per method. tab clicks a bottom tab, runs
 * the main looper so the fragment change is applied, and returns what sits in fl_container.
 */
package com.soldedor.buzhigk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.soldedor.buzhigk.activity.MainActivity;
import com.soldedor.buzhigk.fragment.CenterFragment;
import com.soldedor.buzhigk.fragment.CommunityFragment;
import com.soldedor.buzhigk.fragment.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private Object tab(int id) {
        // Id 0 clicks nothing and just reads the fragment shown at start.
        if (id != 0) {
            activity.findViewById(id).performClick();
        }
        // Fragment changes are posted to the main looper, so without idling the old fragment would
        // still be found.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    @Test
    public void appStartsToMainScreenWithThreeTabs() {
        assertTrue(tab(0) instanceof MainFragment);
        for (int id : new int[]{R.id.ll_shake, R.id.ll_package, R.id.ll_user}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void j1_tabsSwitchAndBackAsksBeforeClosing() {
        assertTrue(tab(R.id.ll_package) instanceof CommunityFragment);
        assertTrue(tab(R.id.ll_user) instanceof CenterFragment);
        assertTrue(tab(R.id.ll_shake) instanceof MainFragment);

        // Back on the home screen opens a confirm dialog instead of closing; only its positive
        // button finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否退出应用？", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.tv_positive).performClick();
        assertTrue(activity.isFinishing());
    }
}
