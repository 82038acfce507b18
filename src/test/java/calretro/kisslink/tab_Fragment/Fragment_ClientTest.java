/*
 * Tests the Clients tab under Robolectric: the trusted list on the left, the blocked list on the
 * right, the add page for each, and a device's detail page with its name and timer. Each test
 * starts main and opens the tab through openClients, which declines the start-up offer, waits for
 * main.get_admin_process to read "success" and clicks the tab. Rows are found by the MAC text they
 * show, and results are checked on screen and in Router, either through its lists or through
 * Router.answer requests sent with the phone's MAC as id. The tests rely on what Router holds at
 * the start, such as three trusted devices and one blocked.
 */
package calretro.kisslink.tab_Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import calretro.kisslink.Host;
import calretro.kisslink.R;
import calretro.kisslink.bean.UserItem;
import calretro.kisslink.device_alias;
import calretro.kisslink.main;
import calretro.kisslink.tab_Fragment.router_config_Fragment.client_config.ClientLeftFragment;
import calretro.kisslink.tab_Fragment.router_config_Fragment.client_config.Fragment_client_detail;
import standin.Router;

@RunWith(RobolectricTestRunner.class)
public class Fragment_ClientTest {
    /**
     * LAPTOP is trusted and online, TABLET trusted and offline, BLOCKED the one blocked device,
     * and ASKING one of the devices asking to join, as the tests below expect.
     */
    private static final String LAPTOP = "3c:a0:67:11:22:33";
    private static final String TABLET = "f0:18:98:44:55:66";
    private static final String BLOCKED = "00:1a:2b:3c:4d:5e";
    private static final String ASKING = "a4:5e:60:77:88:99";

    @Test
    public void trustedListShowsOnlineStateAndNames() {
        final main activity = Host.startMain();
        // A router whose trust list has no online field, so the app asks which devices are online;
        // an Apple device was trusted before.
        Router.trustListOnline(false);
        Router.answer("id=" + Router.PHONE_MAC + "&opttype=devtrust&devtype=trust&opt=add&list=f0:db:f8:00:00:01");
        openClients(activity);
        final ListView list = waitForRows(activity, R.id.client_left_swipelistview, 4);
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The laptop's green dot can only appear after the online query answers, so the
                // test waits for it; the tablet's grey dot is checked without waiting once the
                // laptop's is in.
                return stateDot(row(list, LAPTOP)) == R.drawable.client_dot_green;
            }
        }, 10000));
        assertEquals(R.drawable.client_dot_grey, stateDot(row(list, TABLET)));
        // The row text has the form "MAC (vendor)", and the added device's vendor is expected to
        // read Apple.
        assertTrue(Host.screenText(activity).contains("f0:db:f8:00:00:01 (Apple)"));
        // The router's names arrive after the list; the list shows them when it is opened again.
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ClientLeftFragment.get_devicename(activity, TABLET) != null;
            }
        }, 10000);
        // Switching to the blocked tab and back rebuilds the trusted list, so it picks up the
        // names Router sent after the first load.
        Host.click(activity, R.id.client_right_tv);
        Host.click(activity, R.id.client_left_tv);
        // Once a name is known, a row reads the name, a line break, then the MAC and vendor.
        assertTrue(Host.waitForText(activity, "laptop\n" + LAPTOP + " (unknown)", 10000));
        assertTrue(Host.waitForText(activity, "tablet\n" + TABLET + " (unknown)", 10000));
    }

    @Test
    public void blockedListShowsTheRejectedDevices() {
        main activity = Host.startMain();
        openClients(activity);
        Host.click(activity, R.id.client_right_tv);
        // The row count is taken from Router.blocked(), so the test follows whatever Router starts
        // with.
        waitForRows(activity, R.id.client_right_swipelistview, Router.blocked().size());
        assertTrue(Host.screenText(activity).contains("unknown\n" + BLOCKED + " (unknown)"));
    }

    @Test
    public void devicesAreRemovedFromBothLists() {
        main activity = Host.startMain();
        openClients(activity);
        // Trusted list: a long press on the row, then confirm.
        ListView list = waitForRows(activity, R.id.client_left_swipelistview, 3);
        // The long press goes to the swipe layout inside the row, which holds the listener, not to
        // the row itself.
        row(list, LAPTOP).findViewById(R.id.item_client_swipe_ll).performLongClick();
        assertTrue(Host.waitForText(activity, R.string.activity_main_querenshanchuwenhao, 2000));
        Host.answerDialog(activity, true);
        assertTrue(Host.waitForToast(activity.getString(R.string.activity_yichuxinrenmingdanchenggong)));
        assertFalse(Router.trusted().contains(LAPTOP));
        assertFalse(Host.screenText(activity).contains(LAPTOP));
        // Blocked list: swipe the row open, its delete button, then confirm.
        Host.click(activity, R.id.client_right_tv);
        list = waitForRows(activity, R.id.client_right_swipelistview, 1);
        // The row has to be swiped open first; isShown fails if the delete button is still hidden
        // behind it.
        swipeLeft(list, row(list, BLOCKED));
        View delete = row(list, BLOCKED).findViewById(R.id.item_client_swipe_delete_btn);
        assertTrue(delete.isShown());
        Host.tap(delete);
        Host.answerDialog(activity, true);
        assertTrue(Host.waitForToast(activity.getString(R.string.activity_yichuheimingdanchenggong)));
        assertTrue(Router.blocked().isEmpty());
        // The list count drops to 0 along with Router's list, which shows the list was refreshed
        // after the delete.
        assertEquals(0, list.getCount());
        // The last trusted devices are removed elsewhere: the trusted list comes back empty and
        // its loading overlay goes.
        for (String mac : Router.trusted()) {
            Router.answer("id=" + Router.PHONE_MAC + "&opttype=devtrust&devtype=trust&opt=del&list=" + mac);
        }
        Host.click(activity, R.id.client_left_tv);
        final View loading = activity.findViewById(R.id.relativelayout_loading_progressbar);
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The overlay must go even when the answer is empty; an empty list can't be waited
                // for with waitForRows, so its count is checked directly.
                return !loading.isShown();
            }
        }, 10000));
        assertEquals(0, ((ListView) activity.findViewById(R.id.client_left_swipelistview)).getCount());
    }

    @Test
    public void devicesAreAddedToBothLists() {
        main activity = Host.startMain();
        openClients(activity);
        waitForRows(activity, R.id.client_left_swipelistview, 3);
        // Trusted: from the devices asking to join.
        Host.click(activity, R.id.client_left_add_btn);
        // The trusted add page lists two asking devices; after ASKING is added the page reloads
        // with one, and ASKING is gone from the screen.
        ListView add = waitForRows(activity, R.id.client_config_add_listView, 2);
        Host.tap(row(add, ASKING));
        Host.click(activity, R.id.btnclientconfigaddOK);
        assertTrue(Host.waitForText(activity, R.string.activity_client_shifoquerentianjia, 2000));
        Host.answerDialog(activity, true);
        assertTrue(Host.waitForText(activity, R.string.activity_client_tianjiachenggong, 10000));
        assertTrue(Router.trusted().contains(ASKING));
        Host.answerDialog(activity, true);
        waitForRows(activity, R.id.client_config_add_listView, 1);
        assertFalse(Host.screenText(activity).contains(ASKING));
        // Blocked: from the devices seen, after going back to the tab.
        Host.click(activity, R.id.title_back_img);
        Host.click(activity, R.id.client_right_tv);
        waitForRows(activity, R.id.client_right_swipelistview, 1);
        Host.click(activity, R.id.client_right_add_btn);
        // The blocked add page lists five devices seen, TABLET among them even though it is
        // trusted.
        add = waitForRows(activity, R.id.client_config_add_listView, 5);
        Host.tap(row(add, TABLET));
        Host.click(activity, R.id.btnclientconfigaddOK);
        Host.answerDialog(activity, true);
        assertTrue(Host.waitForText(activity, R.string.activity_client_tianjiachenggong, 10000));
        assertTrue(Router.blocked().contains(TABLET));
        // Blocking the tablet also takes it off Router's trusted list.
        assertFalse(Router.trusted().contains(TABLET));
    }

    @Test
    public void backTwiceOnTheAddPageLeavesTheApp() {
        main activity = Host.startMain();
        openClients(activity);
        waitForRows(activity, R.id.client_left_swipelistview, 3);
        Host.click(activity, R.id.client_left_add_btn);
        waitForRows(activity, R.id.client_config_add_listView, 2);
        // The second press comes within the app's 2 s "press again to exit".
        pressBack(activity);
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceIsRenamedOnThePhone() {
        main activity = Host.startMain();
        openClients(activity);
        ListView list = waitForRows(activity, R.id.client_left_swipelistview, 3);
        Host.tap(row(list, LAPTOP).findViewById(R.id.item_client_swipe_ll));
        EditText name = (EditText) activity.findViewById(R.id.devicename);
        // setText writes straight into the field; the rename is kept on the phone, while Router
        // keeps its own name, as the check below shows.
        name.setText("客厅电脑");
        Host.click(activity, R.id.btnclienttimer_save);
        assertTrue(Host.waitForText(activity, R.string.fragment_routesetting_shifoquerenxiugai, 2000));
        Host.answerDialog(activity, true);
        assertTrue(Host.waitForToast(activity.getString(R.string.fragment_routesetting_xiugaichenggong)));
        Host.click(activity, R.id.title_back_img);
        assertTrue(Host.waitForText(activity, "客厅电脑\n" + LAPTOP, 10000));
        // The router keeps its own name for the device.
        assertTrue(Router.answer("id=" + Router.PHONE_MAC + "&opttype=devname&mac=" + LAPTOP).contains("laptop"));
        // A blank name keeps the current one.
        Host.tap(row(waitForRows(activity, R.id.client_left_swipelistview, 3), LAPTOP).findViewById(R.id.item_client_swipe_ll));
        // Two spaces count as a blank name: after saving, both the field and device_alias still
        // hold the earlier name.
        Host.type(activity, R.id.devicename, "  ");
        Host.click(activity, R.id.btnclienttimer_save);
        Host.answerDialog(activity, true);
        assertEquals("客厅电脑", Host.text(activity, R.id.devicename));
        assertEquals("客厅电脑", new device_alias(activity).lookup_username(LAPTOP));
    }

    @Test
    public void deviceTimeLimitIsSetAndDeleted() {
        final main activity = Host.startMain();
        openClients(activity);
        ListView list = waitForRows(activity, R.id.client_left_swipelistview, 3);
        // The row's adapter position is saved before the detail page opens, for reading the
        // trusted list's item later.
        int position = list.getPositionForView(row(list, TABLET));
        Host.tap(row(list, TABLET).findViewById(R.id.item_client_swipe_ll));
        // The tablet's timer is off: the page reads the router's schedule and shows the delete button.
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.btnclienttimer).isShown();
            }
        }, 10000));
        Host.tap(activity.findViewById(R.id.timer_switch));
        ListView times = (ListView) activity.findViewById(R.id.list_timer);
        // Rows 1 and 3 of the time list get 08:00 and 22:00, which show up as s and e in the XML
        // Router stores.
        Host.setTime(times, 1, 8, 0);
        Host.setTime(times, 3, 22, 0);
        // After these two checkbox taps the XML check expects day 1 to be present and days 0 and 6
        // to be missing.
        Host.tap(activity.findViewById(R.id.week6_cb));
        Host.tap(activity.findViewById(R.id.week7_cb));
        Host.click(activity, R.id.btnclienttimer_save);
        Host.answerDialog(activity, true);
        assertTrue(Host.waitForToast(activity.getString(R.string.fragment_routesetting_xiugaichenggong)));
        String xml = Router.get("timer." + TABLET);
        assertTrue(xml, xml.contains("<weekday day=\"1\" loop=\"1\" checked=\"1\" startgreater=\"0\" s=\"08:00\" e=\"22:00\">"
                + "<time action=\"0\" timeid=\"1\"><starttime>08:00</starttime><endtime>22:00</endtime></time></weekday>"));
        assertFalse(xml, xml.contains("day=\"0\"") || xml.contains("day=\"6\""));
        // In Router's trust list the field after the tablet's MAC reads 1 while its timer is on;
        // after the switch-off below it reads 0.
        assertTrue(Router.answer("id=" + Router.PHONE_MAC + "&opttype=devtrust&devtype=trust").contains(TABLET + "-1-"));
        // Saving again unchanged hands the timer state back to the trusted list.
        Host.click(activity, R.id.btnclienttimer_save);
        // Answering no still leaves the trusted list's item for this device with timer_on, read at
        // the position saved earlier.
        Host.answerDialog(activity, false);
        ListView left = (ListView) ((ClientLeftFragment) activity.getFragmentManager()
                .findFragmentByTag("fragment_client_setting")).getView().findViewById(R.id.client_left_swipelistview);
        assertEquals(Fragment_client_detail.Timer_Status.timer_on, ((UserItem) left.getAdapter().getItem(position)).timer_status);
        // Switching the timer off is saved on the router.
        ShadowToast.reset();
        Host.tap(activity.findViewById(R.id.timer_switch));
        Host.click(activity, R.id.btnclienttimer_save);
        Host.answerDialog(activity, true);
        assertTrue(Host.waitForToast(activity.getString(R.string.fragment_routesetting_xiugaichenggong)));
        assertTrue(Router.answer("id=" + Router.PHONE_MAC + "&opttype=devtrust&devtype=trust").contains(TABLET + "-0-"));
        // Delete the schedule.
        ShadowToast.reset();
        Host.click(activity, R.id.btnclienttimer);
        assertTrue(Host.waitForText(activity, R.string.fragment_routesetting_shifoquerenshanchudingshiqi, 2000));
        Host.answerDialog(activity, true);
        assertTrue(Host.waitForToast(activity.getString(R.string.fragment_routesetting_xiugaichenggong)));
        // Deleting removes Router's timer entry for the tablet and unchecks the page's timer
        // switch.
        assertNull(Router.get("timer." + TABLET));
        assertFalse(((CheckBox) activity.findViewById(R.id.timer_switch)).isChecked());
    }

    /** Past the start's offer of the second network, admin list read, Clients tab opened. */
    private static void openClients(main activity) {
        // The tab is opened only after the admin list read reports "success"; clicking earlier
        // could open it before that read is done.
        Host.declineTheOffer(activity);
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.get_admin_process.equals("success");
            }
        }, 10000));
        Host.click(activity, R.id.cookey);
    }

    /**
     * Passes only when the count is exact, at least one row view is laid out and the list is
     * shown, so it can never wait for an empty list.
     */
    private static ListView waitForRows(Activity activity, int listId, final int rows) {
        final ListView list = (ListView) activity.findViewById(listId);
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == rows && list.getChildCount() > 0 && list.isShown();
            }
        }, 10000));
        return list;
    }

    /** The shown row whose MAC text starts with this MAC. */
    private static View row(ListView list, String mac) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = (TextView) row.findViewById(row.findViewById(R.id.bssid) != null ? R.id.bssid : R.id.item_client_swipe_mac_tv);
            if (text.getText().toString().startsWith(mac)) {
                return row;
            }
        }
        throw new AssertionError("no row " + mac);
    }

    private static int stateDot(View row) {
        // Gives the resource id the row's state image background was made from, which the tests
        // compare with the green and grey dot drawables.
        return shadowOf(((ImageView) row.findViewById(R.id.item_client_swipe_state_img)).getBackground()).getCreatedFromResId();
    }

    /**
     * For a list 1000 px wide the touch starts at x 800, five moves of 120 px reach 200 by 50 ms,
     * and the lift at 60 ms is also at 200; the idle then lets the row settle open.
     */
    private static void swipeLeft(ListView list, View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        float from = list.getWidth() * 0.8f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from - i * list.getWidth() * 0.12f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, from - list.getWidth() * 0.6f, y, 0));
        Host.idle(300);
    }

    /**
     * Sends both the down and the up event, since a key press counts only as a pair.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
