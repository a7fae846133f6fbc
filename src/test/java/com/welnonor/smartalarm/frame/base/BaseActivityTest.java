/*
 * Checks BaseActivity as a fragment host: the "fragment_name" extra picks the first fragment,
 * switchFragment with true shows another over it and hides the first, and back removes the pushed
 * fragment and shows the first again. The app service is bound before the activity is built, and
 * the main looper is idled after each step so fragment transactions have run before the asserts.
 */
package com.welnonor.smartalarm.frame.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welnonor.smartalarm.AppTestSupport;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.home.ToolBoxFragment;
import com.welnonor.smartalarm.personal.QRCodeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void opensNamedFragmentPushesAnotherAndBackPops() {
        AppTestSupport.bindAppService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class)
                .putExtra("fragment_name", QRCodeFragment.class.getName());
        // setup takes the activity through create, start and resume, so the named fragment is in
        // the container when the looper idles.
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        BaseActivity activity = controller.get();

        Fragment first = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(first instanceof QRCodeFragment);
        TextView title = first.getView().findViewById(R.id.tv_base_toolbar_title);
        assertEquals(activity.getString(R.string.personal_item_qr_code), title.getText().toString());

        ToolBoxFragment second = new ToolBoxFragment();
        activity.switchFragment(second, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isVisible());
        assertTrue(first.isHidden());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isAdded());
        assertTrue(first.isVisible());
    }
}
