/*
 * Checks the first-time setup flow: a wait dialog that cannot be cancelled, then a terrestrial
 * channel scan, then an EPG update, then live preview. Each step is started when the previous
 * screen returns RESULT_OK. Time runs on Robolectric's paused main looper, so idleFor advances it
 * exactly.
 */
package jp.ixneno.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InitialSetupActivityTest {

    @Test
    public void firstTimeSetupRunsScanThenEpgThenLivePreview() {
        InitialSetupActivity activity = Robolectric.setupActivity(InitialSetupActivity.class);
        ShadowActivity shadow = shadowOf(activity);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());

        // After 10000 ms the dialog is still up and nothing has started. 200 ms more closes it and
        // starts the scan, so the wait is over 10 s and at most 10.2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertTrue(dialog.isShowing());
        assertEquals(null, shadow.getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals(1, scan.requestCode);
        assertEquals(ChannelScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The default of -9 tells a missing extra apart from the expected values 0 and -1.
        assertEquals(0, scan.intent.getIntExtra("CURRENT_TYPE", -9));

        // receiveResult hands RESULT_OK back for request 1, which is expected to start the EPG
        // update with request code 2.
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult epg = shadow.getNextStartedActivityForResult();
        assertEquals(2, epg.requestCode);
        assertEquals("jp.ixneno.livepreview.EpgUpdateActivity", epg.intent.getComponent().getClassName());
        assertEquals(-1, epg.intent.getIntExtra("CURRENT_TYPE", -9));

        shadow.receiveResult(epg.intent, Activity.RESULT_OK, null);
        Intent live = shadow.getNextStartedActivity();
        assertEquals("jp.ixneno.livepreview.LivePreviewActivity", live.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingDuringTheDialogStartsNoScan() {
        ActivityController<InitialSetupActivity> controller =
                Robolectric.buildActivity(InitialSetupActivity.class).setup();
        // The activity is destroyed before the wait ends, and running the looper past 11000 ms
        // must start no scan.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(11000));
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivityForResult());
    }
}
