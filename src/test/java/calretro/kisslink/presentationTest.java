/*
 * Checks the presentation screen once main has stored a newer firmware image for its router: it
 * shows network and router details and an update badge. The badge leads through a confirmation to
 * a download dialog, and cancelling that dialog makes the app ask for Stop_Download_Image. sends
 * watches the service start requests the app makes, since no service actually runs here.
 */
package calretro.kisslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import calretro.kisslink.database.ap_version_db;
import standin.Firmware;
import standin.Router;

@RunWith(RobolectricTestRunner.class)
public class presentationTest {

    @Test
    public void showsTheRoutersStatusAndTheNewFirmwareBadge() throws Exception {
        // a newer router image is published as the app starts; main stores it for its router
        Host.startMain();
        // The image's contents do not matter here; only its file name is checked below.
        Firmware.setLatestImage("KL-1.2.4.1700.bin", new byte[64 * 1024]);
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                // main records the image name in ap_version_db under its router's BSSID in
                // converted form, so the lookup uses the same conversion.
                return "KL-1.2.4.1700.bin".equals(new ap_version_db(RuntimeEnvironment.getApplication())
                        .lookup_ap_version(scan_ap_service.bssid_convert(main.config_ap_bssid)));
            }
        }, 20000));

        presentation activity = Robolectric.buildActivity(presentation.class).setup().get();
        assertTrue(Host.waitForText(activity, "KL-1.2.4", 10000));
        String screen = Host.screenText(activity);
        assertTrue(screen, screen.contains(activity.getString(R.string.activity_main_wangluoxinxi)));
        assertTrue(screen, screen.contains(activity.getString(R.string.activity_main_luyouqixinxi)));
        assertTrue(screen, screen.contains("192.0.2.10"));
        assertTrue(screen, screen.contains(Router.get("clonemac")));
        assertTrue(screen, screen.contains(Router.get("bss_1.ssid")));
        // Values are matched between newlines so that, for example, 60M is not found inside a
        // longer line.
        assertTrue(screen, screen.contains("\n60M\n"));
        assertTrue(screen, screen.contains("\ndhcp\n"));
        assertTrue(screen, screen.contains("\nKL-1.2.3\n"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_version_update).getVisibility());

        // the badge starts the upgrade: the firmware download opens; the user cancels it at once
        // (before the service has run the download), and the app tells the router to stop
        Host.click(activity, R.id.app_version_update);
        Host.confirmAlert(activity.getString(R.string.activity_main_shifoquerenshengjigujian));
        // Idling runs the confirmation's handler so the download dialog exists before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(download.isShowing());
        assertEquals(activity.getString(R.string.activity_admin_qingbaochiluyouqizaixian), shadowOf(download).getMessage());
        download.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!download.isShowing());
        assertTrue(sends("Stop_Download_Image", 10000));
    }

    /** Idles the main looper, running no service, until the app has asked for this action. */
    private static boolean sends(String action, long millis) throws InterruptedException {
        // Runs to a wall-clock deadline, idling the main looper and then scanning every service
        // start recorded so far for the action, sleeping 50 ms between rounds; false means time
        // ran out.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
                if (action.equals(intent.getAction())) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }
}
