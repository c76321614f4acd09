/*
 * Drives the channel edit screen under Robolectric against an in-memory "ixneno" service, which
 * each test fills with three scanned channels (two terrestrial, one BS) before the activity
 * starts. Keys go straight to onKeyDown or to the latest dialog, and each press then runs the main
 * looper so that posted work has landed before the asserts. Results are checked twice: in the list
 * rows the screen shows, and in the copies the service hands back. A change that is shown but not
 * stored therefore fails.
 */
package jp.ixneno.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ISaganoManager;
import android.app.SaganoChannelInfo;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.server.SaganoManagerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class ChannelEditActivityTest {

    /**
     * JUnit builds a new test object for each test, so every test gets a fresh service. Tests set
     * its public fields before start(), so the activity reads them when it is created.
     */
    private final SaganoManagerService service = new SaganoManagerService();

    @Before
    public void putChannels() {
        // Both signals are above the service's 5 dB floor, so all three stations become channels.
        // The two terrestrial stations share one frequency and differ only in channel number.
        service.addStation(0, 473143, 270, "Terrestrial 27", 20.0);
        service.addStation(0, 473143, 271, "Terrestrial 27-1", 20.0);
        service.addStation(1, 1049480, 101, "BS 101", 10.0);
        // scan is called directly rather than through startChannelScan, so it runs on this thread.
        // The channel lists are therefore complete before any test starts the activity.
        service.scan(0);
        service.scan(1);
        ShadowServiceManager.addBinderService("ixneno", ISaganoManager.class, service);
    }

    private ActivityController<ChannelEditActivity> controller;

    /**
     * The controller is kept so that a test can later pause and resume the same activity.
     */
    private ChannelEditActivity start() {
        controller = Robolectric.buildActivity(ChannelEditActivity.class).setup();
        return controller.get();
    }

    private static boolean press(ChannelEditActivity activity, int key) {
        // Returns whether onKeyDown consumed the key, which lets the tests tell handled keys from
        // those left to the activity.
        boolean consumed = activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        shadowOf(Looper.getMainLooper()).idle();
        return consumed;
    }

    private static void pressInDialog(int key) {
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialogs time their first second with System.currentTimeMillis, which is real time. */
    private static void waitOneSecond() throws InterruptedException {
        Thread.sleep(1000);
    }

    private static String cell(ChannelEditActivity activity, int row, int id) {
        ListView list = activity.findViewById(R.id.listView);
        // Reads the text the row view shows rather than the adapter's data, so the asserts cover
        // what is on screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static String text(ChannelEditActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void select(ChannelEditActivity activity, int row) {
        ListView list = activity.findViewById(R.id.listView);
        list.setSelection(row);
        shadowOf(Looper.getMainLooper()).idle();
        // Fails here if the row could not be selected, rather than letting a later key act on
        // another row.
        assertEquals(row, list.getSelectedItemPosition());
    }

    private SaganoChannelInfo stored(int type, int row) throws Exception {
        // The service keeps type t's channels in list t + 3 and returns copies, so this reads what
        // is stored, not the activity's own objects.
        return service.getChannelList(type + 3)[row];
    }

    @Test
    public void listStartsOnTheLastPreviewTypeAndSwitchesType() {
        // Tuner 2 was last used and has type 1, so the screen is expected to open on BS rather
        // than on the default type 0.
        service.lastLivePreview = 2;
        service.tunerTypes.put(2, 1);
        ChannelEditActivity activity = start();
        assertEquals("BS", text(activity, R.id.selectTypeEdit));
        assertEquals("101", cell(activity, 0, R.id.channelEditNo));

        // F2, F3 and F4 choose Terrestrial, BS and CS. CS has no stations, so its list is empty.
        assertTrue(press(activity, KeyEvent.KEYCODE_F2));
        assertEquals("Terrestrial", text(activity, R.id.selectTypeEdit));
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        assertEquals("027", cell(activity, 0, R.id.channelEditNo));
        assertEquals("027-1", cell(activity, 1, R.id.channelEditNo));
        assertEquals("Terrestrial 27-1", cell(activity, 1, R.id.channelEditName));
        // Both terrestrial channels start with remote button 0, shown as ---, and are in use as
        // the scan left them.
        assertEquals("---", cell(activity, 0, R.id.channelEditRemote));
        assertEquals("Used", cell(activity, 0, R.id.channelEditUsed));

        press(activity, KeyEvent.KEYCODE_F4);
        assertEquals("CS", text(activity, R.id.selectTypeEdit));
        assertEquals(0, list.getCount());
        press(activity, KeyEvent.KEYCODE_F3);
        assertEquals("BS", text(activity, R.id.selectTypeEdit));
        assertEquals(1, list.getCount());

        press(activity, KeyEvent.KEYCODE_F10);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keysThreeAndFourSetTheSelectedChannelInUseOrNot() throws Exception {
        ChannelEditActivity activity = start();
        // Row 1 is channel 271, and only that row may change, which the check on row 0 confirms.
        select(activity, 1);
        press(activity, KeyEvent.KEYCODE_4);
        assertEquals(0, stored(0, 1).getVisible());
        assertEquals(1, stored(0, 0).getVisible());
        assertEquals("Not used", cell(activity, 1, R.id.channelEditUsed));

        press(activity, KeyEvent.KEYCODE_3);
        assertEquals(1, stored(0, 1).getVisible());
        assertEquals("Used", cell(activity, 1, R.id.channelEditUsed));
    }

    @Test
    public void remoteButtonMovesToTheSelectedChannel() throws Exception {
        SaganoChannelInfo first = stored(0, 0);
        // Row 0 holds remote button 10 before start, so moving the button shows whether the old
        // holder is cleared.
        first.setRemokonNo(10);
        service.updateChannel(0, first);
        ChannelEditActivity activity = start();
        select(activity, 1);

        press(activity, KeyEvent.KEYCODE_2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A key inside the dialog's first second is ignored: the dialog stays open and nothing is
        // stored.
        pressInDialog(KeyEvent.KEYCODE_0);
        assertTrue(dialog.isShowing());
        assertEquals(0, stored(0, 1).getRemokonNo());

        waitOneSecond();
        // After that second, a 0 closes the dialog and button 10 passes from row 0 to row 1, both
        // in the service and in the list.
        pressInDialog(KeyEvent.KEYCODE_0);
        assertFalse(dialog.isShowing());
        assertEquals(0, stored(0, 0).getRemokonNo());
        assertEquals(10, stored(0, 1).getRemokonNo());
        assertEquals("---", cell(activity, 0, R.id.channelEditRemote));
        assertEquals("10", cell(activity, 1, R.id.channelEditRemote));

        press(activity, KeyEvent.KEYCODE_2);
        dialog = ShadowDialog.getLatestDialog();
        waitOneSecond();
        // BACK closes the dialog without storing anything, and it is not passed on to finish the
        // activity.
        pressInDialog(KeyEvent.KEYCODE_BACK);
        assertFalse(dialog.isShowing());
        assertEquals(10, stored(0, 1).getRemokonNo());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void keysChangeNothingOnAnEmptyList() throws Exception {
        ChannelEditActivity activity = start();
        // F4 shows CS, which has no channels, yet keys 3 and 4 are still consumed.
        press(activity, KeyEvent.KEYCODE_F4);
        assertTrue(press(activity, KeyEvent.KEYCODE_3));
        assertTrue(press(activity, KeyEvent.KEYCODE_4));
        // The remote dialog still opens on an empty list and closes on a digit, with no row to
        // change.
        press(activity, KeyEvent.KEYCODE_2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitOneSecond();
        pressInDialog(KeyEvent.KEYCODE_5);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutTheServiceTheEditKeysAreLeftToTheActivity() {
        // With no "ixneno" binder the activity gets no service, and keys 1 to 4 are expected to
        // pass through unconsumed.
        ShadowServiceManager.setServiceAvailability("ixneno", false);
        ChannelEditActivity activity = start();
        for (int key = KeyEvent.KEYCODE_1; key <= KeyEvent.KEYCODE_4; key++) {
            assertFalse(press(activity, key));
        }
    }

    @Test
    public void channelMenuStartsAScanAndSetsTheLna() throws Exception {
        // Index 0 starts with LNA value 1, so the later choice visibly moves it to 0.
        service.lna.put(0, 1);
        ChannelEditActivity activity = start();
        press(activity, KeyEvent.KEYCODE_1);
        Dialog menu = ShadowDialog.getLatestDialog();
        // For terrestrial the menu's second item names the LNA; the satellite test expects the LNB
        // instead.
        assertEquals("2: LNA setting", ((TextView) menu.findViewById(R.id.lna_or_lnb)).getText().toString());
        waitOneSecond();
        pressInDialog(KeyEvent.KEYCODE_1);
        assertFalse(menu.isShowing());
        // Choosing 1 starts the scan screen for the shown type, passed in the CURRENT_TYPE extra.
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(0, scan.getIntExtra("CURRENT_TYPE", -1));

        // Adds a station and rescans directly, so the service now holds three channels. Pause and
        // resume must make the list read them again.
        service.addStation(0, 479143, 280, "Terrestrial 28", 20.0);
        service.scan(0);
        controller.pause().resume();
        assertEquals(3, ((ListView) activity.findViewById(R.id.listView)).getCount());

        press(activity, KeyEvent.KEYCODE_1);
        waitOneSecond();
        pressInDialog(KeyEvent.KEYCODE_2);
        Dialog lna = ShadowDialog.getLatestDialog();
        // Clicking selectOn is expected to store 0 for index 0 and close the dialog.
        lna.findViewById(R.id.selectOn).performClick();
        assertEquals(0, service.getLna(0));
        assertFalse(lna.isShowing());
    }

    @Test
    public void channelMenuSetsTheLnbForSatellitesWhenTheBoxHasIt() throws Exception {
        // att 1 at index 1 is the case the test name calls a box with LNB. F3 switches to BS
        // before the menu opens.
        service.att.put(1, 1);
        service.lna.put(1, 1);
        ChannelEditActivity activity = start();
        press(activity, KeyEvent.KEYCODE_F3);
        press(activity, KeyEvent.KEYCODE_1);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("2: LNB power supply", ((TextView) menu.findViewById(R.id.lna_or_lnb)).getText().toString());
        waitOneSecond();
        pressInDialog(KeyEvent.KEYCODE_2);
        Dialog lnb = ShadowDialog.getLatestDialog();
        // selectOff is expected to store 0 for index 1.
        lnb.findViewById(R.id.selectOff).performClick();
        assertEquals(0, service.getLna(1));
    }
}
