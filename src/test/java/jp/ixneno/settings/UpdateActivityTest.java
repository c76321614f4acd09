/*
 * Checks the firmware update screen under Robolectric. It covers searching USB drives for a
 * package, refusing an unsigned package on a background upgrade thread, locking keys while that
 * thread runs, and resetting the channel databases with a reboot. Files are written at real
 * absolute paths and recorded in made, so removeFiles can delete them after each test. key sends a
 * key without running the looper, so a test can act while the upgrade thread is busy; press and
 * awaitRefusal run the looper to apply what was posted.
 */
package jp.ixneno.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ISaganoManager;
import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.server.SaganoManagerService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    private final SaganoManagerService service = new SaganoManagerService();
    private final List<File> made = new ArrayList<>();
    private ActivityController<UpdateActivity> controller;
    private UpdateActivity activity;

    @Before
    public void startScreen() {
        ShadowServiceManager.addBinderService("ixneno", ISaganoManager.class, service);
        controller = Robolectric.buildActivity(UpdateActivity.class).setup();
        activity = controller.get();
    }

    /** Makes a zip file, and the folders it needs, to be removed after the test. */
    private File make(String path) throws Exception {
        File file = new File(path);
        int at = made.size();
        // Walks up to the first folder that exists. Inserting each missing folder at the same
        // index puts outer folders before inner ones. For /data/ixneno/x.db with /data present,
        // only /data/ixneno is added.
        for (File dir = file.getParentFile(); !dir.exists(); dir = dir.getParentFile()) {
            made.add(at, dir);
        }
        file.getParentFile().mkdirs();
        // The file is recorded after its folders, so the reverse loop deletes files before the
        // folders that hold them, which must be empty to be deleted.
        made.add(file);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // The zip holds one entry of three bytes and carries no signature, so verifying it
            // fails.
            zip.putNextEntry(new ZipEntry("payload"));
            zip.write(new byte[] {1, 2, 3});
        }
        return file;
    }

    @After
    public void removeFiles() {
        for (int i = made.size() - 1; i >= 0; i--) {
            made.get(i).delete();
        }
    }

    /** Presses a key without running what the upgrade thread has posted meanwhile. */
    private boolean key(int key) {
        return activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    private boolean press(int key) {
        boolean consumed = key(key);
        shadowOf(Looper.getMainLooper()).idle();
        return consumed;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String information() {
        return text(R.id.information);
    }

    /** Waits for the upgrade thread to report the unsigned package. */
    private void awaitRefusal() throws InterruptedException {
        String invalid = activity.getString(R.string.invalid_firmware);
        // Polls up to 100 times at 50 ms, about five seconds. The looper runs each time, so the
        // refusal posted from the upgrade thread reaches the screen.
        for (int i = 0; i < 100 && !information().endsWith(invalid); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(information().endsWith(invalid));
    }

    private static final int SEARCH = KeyEvent.KEYCODE_1;
    private static final int START = KeyEvent.KEYCODE_2;
    private static final int RESET = KeyEvent.KEYCODE_4;

    @Test
    public void searchFindsAFirmwarePackageOnTheSecondUsbDrive() throws Exception {
        // usbhost1 is the second drive. The name sagano_ followed by digits and .zip is accepted
        // and shown as the new version.
        make("/mnt/usbhost1/sagano_12.zip");
        assertTrue(press(SEARCH));
        assertTrue(information().endsWith(activity.getString(R.string.find_message)));
        assertEquals("sagano_12.zip", text(R.id.new_version_no));
        assertEquals(activity.getString(R.string.update_detail2), text(R.id.start_column));
    }

    @Test
    public void searchRefusesOtherNamesAndThenStartDoesNothing() throws Exception {
        // sagano_.zip has no digits and sagano_12.zip.bak has another ending, so neither name is
        // accepted.
        make("/mnt/usbhost0/sagano_.zip");
        make("/mnt/usbhost1/sagano_12.zip.bak");
        press(SEARCH);
        assertTrue(information().endsWith(activity.getString(R.string.not_find_message)));
        assertEquals("", text(R.id.new_version_no));
        String before = information();
        // With nothing found, START changes nothing on screen.
        press(START);
        assertEquals(before, information());
    }

    @Test
    public void upgradeRefusesAnUnsignedPackageAndOffersSearchAgain() throws Exception {
        make("/mnt/usbhost0/sagano_3.zip");
        press(SEARCH);
        // While the upgrade thread runs, the search column is blank, and SEARCH and F10 are
        // consumed without finishing the screen.
        assertTrue(key(START));
        assertEquals("", text(R.id.search_column));
        assertTrue(key(SEARCH));
        assertTrue(key(KeyEvent.KEYCODE_F10));
        assertFalse(activity.isFinishing());

        // Once the package is refused, the search offer returns, the version is cleared, and a new
        // search finds the package again.
        awaitRefusal();
        assertEquals(activity.getString(R.string.update_detail1), text(R.id.search_column));
        assertEquals("", text(R.id.new_version_no));
        press(SEARCH);
        assertTrue(information().endsWith(activity.getString(R.string.find_message)));
    }

    @Test
    public void returningToTheScreenDuringAnUpgradeKeepsTheKeysLocked() throws Exception {
        make("/mnt/usbhost0/sagano_4.zip");
        press(SEARCH);
        key(START);
        // Pause and resume during the upgrade must not unlock the keys: the reset column stays
        // blank and RESET opens no dialog.
        controller.pause().resume();
        assertEquals("", text(R.id.reset_column));
        assertTrue(key(RESET));
        assertEquals(null, ShadowDialog.getLatestDialog());
        awaitRefusal();
    }

    @Test
    public void withoutTheServiceTheScreenLeavesTheKeysToTheActivity() {
        // Without the service, SEARCH and RESET are left unconsumed.
        ShadowServiceManager.setServiceAvailability("ixneno", false);
        activity = Robolectric.setupActivity(UpdateActivity.class);
        assertFalse(press(SEARCH));
        assertFalse(press(RESET));
    }

    @Test
    public void resetDeletesTheDatabasesAndReboots() throws Exception {
        // channel_t.db and env_2.db-journal are expected to be deleted and other.db kept. lockMode
        // starts at 1, so its reset to 0 is visible.
        File channels = make("/data/ixneno/channel_t.db");
        File journal = make("/data/ixneno/env_2.db-journal");
        File other = make("/data/ixneno/other.db");
        service.lockMode = 1;

        press(RESET);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and deletes nothing.
        dialog.findViewById(R.id.ResultCancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(channels.exists());

        press(RESET);
        dialog = ShadowDialog.getLatestDialog();
        // OK deletes the files, shows the completed message, sets lock mode 0 through the service
        // and reboots once through PowerManager.
        dialog.findViewById(R.id.ResultOk).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(channels.exists());
        assertFalse(journal.exists());
        assertTrue(other.exists());
        assertTrue(information().endsWith(activity.getString(R.string.comp_message)));
        assertEquals(0, service.lockMode);
        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        assertEquals(1, shadowOf(power).getTimesRebooted());
    }

    @Test
    public void backKeyFinishesTheScreen() {
        // F10 is consumed and finishes the screen.
        assertTrue(press(KeyEvent.KEYCODE_F10));
        assertTrue(activity.isFinishing());
    }
}
