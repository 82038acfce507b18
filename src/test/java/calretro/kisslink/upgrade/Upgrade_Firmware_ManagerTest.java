/*
 * Tests the firmware upgrade from the offer of a newer image to the router reboot. Firmware is
 * given an image, the start-up offer is declined, and the test waits for the version button to
 * show the upgrade icon, then confirms the upgrade. It then follows the download dialog and the
 * upgrade dialog up to 99 percent. While the test holds Router.class, the reboot prompt must stay
 * away; afterwards it appears, Router reports the new version, and confirming the reboot resets
 * inbytes.
 */
package calretro.kisslink.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import calretro.kisslink.Host;
import calretro.kisslink.R;
import calretro.kisslink.main;
import standin.Firmware;
import standin.Router;

@RunWith(RobolectricTestRunner.class)
public class Upgrade_Firmware_ManagerTest {

    @Test
    public void newerFirmwareIsDownloadedInstalledAndTheRouterRebooted() {
        final main activity = Host.startMain();
        // A 256 KiB image whose file name carries the version; Router later reports it as
        // KL-1.2.4.1700 and the screen shows 1.2.4.
        Firmware.setLatestImage("KL-1.2.4.1700.bin", new byte[256 * 1024]);
        Host.declineTheOffer(activity);
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                // badge returns 0 while the button is hidden, so the wait passes only once the
                // button is visible with the upgrade icon.
                return badge(activity) == R.drawable.pre_icn_upgrade;
            }
        }, 20000));

        Host.click(activity, R.id.ap_version_update);
        assertTrue(Host.waitForText(activity, activity.getString(R.string.fragment_routesetting_jianchadaoyouxindegujianbanben)
                + activity.getString(R.string.fragment_routesetting_douhaoshifoshengjiwenhao), 5000));
        Host.answerDialog(activity, true);
        // The first dialog after confirming is the download dialog, identified by its title.
        assertEquals(activity.getString(R.string.activity_admin_gujianxiazaizhongdiandiandian),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // the download, then the upgrade's progress (about 1.4 s a percent) up to 99
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
                return activity.getString(R.string.activity_admin_gujianshengjizhongdiandiandian)
                        .equals(shadowOf(upgrade).getTitle().toString())
                        && ((ProgressBar) upgrade.findViewById(R.id.progress)).getProgress() == 99;
            }
        }, 200000));
        // A router that does not answer for a while has not finished; the reboot offer waits for its answer.
        synchronized (Router.class) {
            // For the 10 s the lock is held, the reboot prompt must not appear, since the app
            // needs Router's answer before it offers the reboot.
            assertFalse(Host.waitForText(activity, R.string.activity_admin_shengjichenggongdouhaoshifochongqiluyouqiwenhao, 10000));
        }
        assertTrue(Host.waitForText(activity, R.string.activity_admin_shengjichenggongdouhaoshifochongqiluyouqiwenhao, 20000));
        assertEquals("KL-1.2.4.1700", Router.get("version"));
        assertTrue(Host.waitForText(activity, "1.2.4", 10000));
        Host.answerDialog(activity, true);
        assertTrue(Host.waitForText(activity, R.string.activity_main_zhixinghcneggongqingdengdaikehujichongqi, 10000));
        assertEquals("0", Router.get("inbytes"));
    }

    private static int badge(Activity activity) {
        View v = activity.findViewById(R.id.ap_version_update);
        // Reads the resource id the button's background was made from.
        return v.getVisibility() == View.VISIBLE ? shadowOf(v.getBackground()).getCreatedFromResId() : 0;
    }
}
