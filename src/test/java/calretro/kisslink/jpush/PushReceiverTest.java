/*
 * Checks the push receiver's handling of join requests. A received notification shows a pushDialog
 * over main, whose accept button moves the device from the router's request list to its trusted
 * list. An opened notification arriving when main has never run starts main in a new task. push
 * builds the broadcast as the push service sends it and hands it to a new PushReceiver, and find
 * looks for the dialog in main's view tree.
 */
package calretro.kisslink.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calretro.kisslink.Host;
import calretro.kisslink.R;
import calretro.kisslink.main;
import calretro.kisslink.pushDialog;
import standin.Router;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    // A device the router holds on its request list.
    private static final String DEVICE = "a4:5e:60:77:88:99";

    @Test
    public void allowingAJoinRequestPutsTheDeviceOnTheTrustedList() {
        main activity = Host.startMainPastTheOffer();
        // main has settled: its admin row carries this phone's uuid, which the relay's router checks
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Router.answer("id=" + Router.PHONE_MAC + "&opttype=adminlist").contains(Host.PHONE_UUID);
            }
        }, 20000));

        // The MACs are sent upper-case while DEVICE is lower-case, so the checks below also show
        // the difference in case does not stop the request being matched and granted.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, Router.MAC.toUpperCase(), DEVICE.toUpperCase());
        pushDialog dialog = find(activity.getWindow().getDecorView());
        assertNotNull(dialog);
        assertTrue(Host.screenText(activity).contains(activity.getString(R.string.youxinshebeichangshilianjie)));
        dialog.findViewById(R.id.dialog_positive_btn).performClick();

        // Accepting hides the dialog at once; the router's lists change only later, hence the
        // polling below.
        assertEquals(View.GONE, dialog.getVisibility());
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Router.trusted().contains(DEVICE);
            }
        }, 10000));
        // Granting also takes the device off the pending request list.
        assertFalse(Router.requests().contains(DEVICE));
    }

    @Test
    public void aPushOpenedWhileMainIsNotRunningStartsMain() {
        Application app = RuntimeEnvironment.getApplication();
        main.myActivity = null; // a process that the push started: main has not run
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, Router.MAC, DEVICE);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(main.class.getName(), started.getComponent().getClassName());
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * A push as the push service broadcasts it: its action and the app's category, the join request
     * {apmac, devmac} in the extras' JSON. Android hands a manifest receiver's broadcast to a new
     * instance each time (Robolectric registers one instance at start), so a new PushReceiver takes it.
     */
    private static void push(String action, String apmac, String devmac) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action);
        intent.addCategory(app.getPackageName());
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 1);
        intent.putExtra(JPushInterface.EXTRA_ALERT, "device " + devmac);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, "{\"apmac\":\"" + apmac + "\",\"devmac\":\"" + devmac + "\"}");
        // onReceive is called directly below, so this check is what proves the manifest receiver
        // would match this action and category.
        assertTrue(shadowOf(app).hasReceiverForIntent(intent));
        new PushReceiver().onReceive(app, intent);
        // A short idle gives main's looper time to show the dialog or start the activity.
        Host.idle(300);
    }

    /**
     * Depth-first search of the view tree for the first visible pushDialog; a hidden one is not
     * returned, though its children are still searched.
     */
    private static pushDialog find(View v) {
        if (v instanceof pushDialog && v.getVisibility() == View.VISIBLE) {
            return (pushDialog) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                pushDialog d = find(((ViewGroup) v).getChildAt(i));
                if (d != null) {
                    return d;
                }
            }
        }
        return null;
    }
}
