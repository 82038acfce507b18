/*
 * Tests the app-update path under Robolectric. With Firmware offering a higher version code,
 * declining the start offer leads to the update dialog. Accepting it downloads the apk and starts
 * an install intent, which is checked by its action, MIME type and file size. The second test
 * starts with no newer app and checks that the Home badge reports the app as current.
 */
package calretro.kisslink.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import calretro.kisslink.Host;
import calretro.kisslink.R;
import calretro.kisslink.main;
import standin.Firmware;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    @Test
    public void aNewerAppIsOfferedDownloadedAndHandedToTheInstaller() {
        final main activity = Host.startMain();
        // The version code is one above the app's own, so the app is offered as newer. The 32 KiB
        // payload is what the file-size assert below expects.
        Firmware.setLatestApp(Firmware.APP_VERSION_CODE + 1, "kisslink_21.apk", new byte[32 * 1024]);
        Host.declineTheOffer(activity);
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits up to 20 s for any alert dialog, since the update check runs after the
                // offer is declined.
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        }, 20000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.activity_admin_ruanjianbanbengengxin), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.activity_admin_jianchedaoAPPyouxinbanbendouhaoshifoxuyaogengxinwenhao),
                shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Application app = RuntimeEnvironment.getApplication();
        // A one-element array, so the anonymous Callable can hand the intent out.
        // getNextStartedActivity takes it off the queue, so it could not be read a second time.
        final Intent[] install = new Intent[1];
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                install[0] = shadowOf(app).getNextStartedActivity();
                return install[0] != null;
            }
        }, 20000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file at the intent's URI path must hold exactly the 32 * 1024 bytes that Firmware
        // served.
        assertEquals(32 * 1024, new File(install[0].getData().getPath()).length());

        // the home badge marks an app that is up to date, so it is off when Home is shown again
        showHomeAgain(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.app_version_update).getVisibility());
    }

    @Test
    public void theBadgeOfAnUpToDateAppSaysSo() {
        // No newer app is set here, so the app counts as up to date.
        main activity = Host.startMainPastTheOffer();
        showHomeAgain(activity);
        Host.click(activity, R.id.app_version_update);
        assertTrue(Host.waitForText(activity, R.string.fragment_routesetting_dangqianAPPyijingshizuixinbanben, 5000));
    }

    /** The user opens the Router tab, then Home. */
    private static void showHomeAgain(main activity) {
        Host.openRouterTab(activity);
        Host.click(activity, R.id.presentation);
    }
}
