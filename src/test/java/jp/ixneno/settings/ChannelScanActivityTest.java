/*
 * Checks the channel scan screen under Robolectric against an in-memory "ixneno" service whose
 * scan thread is held until the activity is resumed. scan(type) builds the activity with
 * CURRENT_TYPE, lets the scan run, and returns only once the service has sent every callback. The
 * activity's work from those callbacks then waits on the main looper. The tests run that looper
 * task by task to watch progress, signal and found channels change before the final result
 * finishes the screen.
 */
package jp.ixneno.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ISaganoManager;
import android.app.ISaganoManagerChannelScanCallback;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.server.SaganoManagerService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class ChannelScanActivityTest {

    /**
     * Counts stopChannelScan calls, so a test can check that the scan is stopped only once.
     */
    private int stops = 0;
    /**
     * resumed releases the held scan thread. scanned is counted down by the test's own callback
     * when the scan result arrives.
     */
    private final CountDownLatch resumed = new CountDownLatch(1);
    private final CountDownLatch scanned = new CountDownLatch(1);
    /** Holds the scan back until the activity is resumed, so its messages wait on the looper. */
    private final SaganoManagerService service = new SaganoManagerService() {
        @Override
        public void scan(int type) {
            try {
                resumed.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            super.scan(type);
        }

        @Override
        public void stopChannelScan() {
            stops++;
            super.stopChannelScan();
        }
    };

    /** Starts a scan of the type, and returns once the service has sent all the scan's callbacks. */
    private ChannelScanActivity scan(int type) throws Exception {
        // Registered before the activity is built, so the activity finds the service when it is
        // created.
        ShadowServiceManager.addBinderService("ixneno", ISaganoManager.class, service);
        Intent intent = new Intent().putExtra("CURRENT_TYPE", type);
        ActivityController<ChannelScanActivity> controller =
                Robolectric.buildActivity(ChannelScanActivity.class, intent).create();
        // Registered after the activity's callback, so it is called after it for each event.
        service.registerChannelScanCallback(new ISaganoManagerChannelScanCallback.Stub() {
            public void onChannelScanNotify(int progress, int frequency, double signal) {}
            public void onChannelScanDetect(int channelNo, String channelName) {}
            public void onChannelScanResult(int status) {
                scanned.countDown();
            }
        });
        // The latch is opened only after resume, so the scan thread sends its callbacks while the
        // activity is already showing.
        controller.start().postCreate(null).resume().visible();
        resumed.countDown();
        // For the same result, the test callback is called after the activity's, so by the time
        // this returns all the activity's work is already posted. The ten seconds bound a scan
        // that never ends.
        assertTrue(scanned.await(10, TimeUnit.SECONDS));
        return controller.get();
    }

    private static String text(ChannelScanActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int progress(ChannelScanActivity activity, int id) {
        return ((ProgressBar) activity.findViewById(id)).getProgress();
    }

    @Test
    public void scanShowsProgressSignalAndChannelsFoundThenFinishes() throws Exception {
        // Three stations give progress (i + 1) * 100 / 3, that is 33, 66 and 100. Weak B at 2 dB
        // is under the 5 dB floor, so it is reported but not found.
        service.addStation(0, 473143, 131, "Station A", 40.0);
        service.addStation(0, 479143, 141, "Weak B", 2.0);
        service.addStation(0, 485143, 151, "Station C", 10.0);
        ChannelScanActivity activity = scan(0);
        assertEquals("Terrestrial", text(activity, R.id.selectType));

        // The first task is station A's notify, and its 40 dB fills the signal bar to 100.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(33, progress(activity, R.id.progressBar));
        assertEquals("473143", text(activity, R.id.textFrequency));
        assertEquals("40.0", text(activity, R.id.textSignalLevel));
        assertEquals(100, progress(activity, R.id.signalBar));

        // The next two tasks are A's detect and B's notify. B's 2 dB shows as 6, and the result
        // has not run yet, so the screen stays open.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(66, progress(activity, R.id.progressBar));
        assertEquals(6, progress(activity, R.id.signalBar));
        assertFalse(activity.isFinishing());

        // Idle runs C's notify, C's detect and the result. 10 dB shows as 33, which, together with
        // 2 dB as 6 and 40 dB as 100, fits a terrestrial bar of 30 dB capped at 100.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, progress(activity, R.id.progressBar));
        assertEquals("485143", text(activity, R.id.textFrequency));
        assertEquals("10.0", text(activity, R.id.textSignalLevel));
        assertEquals(33, progress(activity, R.id.signalBar));
        ListView list = activity.findViewById(R.id.listView);
        // The adapter holds only A and C, and channel 131 is expected to show as 013.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("013", text(list.getAdapter().getView(0, null, list), R.id.channelNo));
        assertEquals("Station C", text(list.getAdapter().getView(1, null, list), R.id.channelName));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void satelliteSignalIsAPercentOfFifteenDecibels() throws Exception {
        // 7.5 dB is half of the 15 dB named in the test, so the bar is expected at 50.
        service.addStation(1, 1049480, 101, "BS 1", 7.5);
        ChannelScanActivity activity = scan(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("BS", text(activity, R.id.selectType));
        assertEquals(50, progress(activity, R.id.signalBar));
    }

    @Test
    public void keyTwoStopsTheScanOnceAndEveryKeyIsConsumedMeanwhile() throws Exception {
        service.addStation(2, 12291000, 2, "CS 2", 12.0);
        ChannelScanActivity activity = scan(2);
        // The scan's result has been sent but not yet run on the looper, so to the activity the
        // scan is still running. Both 2 keys and BACK are consumed, and the service is told to
        // stop only once.
        for (int key : new int[] {KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_BACK}) {
            assertTrue(activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        }
        assertEquals(1, stops);
        assertFalse(activity.isFinishing());
        // Running the posted result is what finishes the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheServiceTheScreenStartsNoScan() {
        // With no service the activity starts no scan and leaves key 2 unconsumed.
        ShadowServiceManager.setServiceAvailability("ixneno", false);
        ChannelScanActivity activity = Robolectric.setupActivity(ChannelScanActivity.class);
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_2, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2)));
    }
}
