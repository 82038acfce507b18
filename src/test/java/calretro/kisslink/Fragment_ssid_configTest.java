/*
 * Tests the router tab's Wi-Fi pages: the network list, adding, deleting from a slid row, editing,
 * the hide toggle and the advanced switches and timer. Each test starts main past its offer, may
 * first add a network directly on the Router with openNetwork, and then walks openWifiList,
 * openRow and openAdvanced. The app's confirm dialogs are answered through Host.answerDialog, and
 * the result is read back from the router's keys such as bss_2.ssid. Page waits require the
 * fragment with the given tag to be resumed and be the only child of R.id.content. Row waits also
 * need the loading spinner hidden, and toast waits count the toasts shown before the step.
 */
package calretro.kisslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import calretro.kisslink.listview_adapter.ssid_config_listviewadapter;

import com.talvadex.expandable.PinnedHeaderExpandableListView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Router;

/**
 * The router tab's Wi-Fi group and its pages (tab_Fragment/router_config_Fragment/wifi_setting):
 * the list of the router's networks, adding, deleting, editing, hiding, and the advanced settings.
 */
@RunWith(RobolectricTestRunner.class)
public class Fragment_ssid_configTest {

    @Test
    public void listShowsTheRoutersNetworksAndTheirSecurity() {
        main activity = Host.startMainPastTheOffer();
        // The third network is added on the router before the app loads the list, so the list
        // shows three rows in the router's bss order.
        openNetwork("bss_3", "CAFE-OPEN", "open", "");
        openWifiList(activity);
        ListView list = (ListView) activity.findViewById(R.id.ssid_list);
        assertEquals(Arrays.asList("KISSLINK-1234", "KISSLINK-1234-5G", "CAFE-OPEN"), Router.bssNames());
        assertEquals(3, list.getCount());
        String screen = Host.screenText(activity);
        for (String name : Router.bssNames()) {
            // Appending the line break makes each name match a whole line of screenText, so
            // "KISSLINK-1234" cannot be satisfied by the "KISSLINK-1234-5G" line.
            assertTrue(screen, screen.contains(name + "\n"));
        }
        // Rows are told apart by the drawable's resource id: both factory networks show the WPA
        // icon and the open network the open one.
        assertEquals(R.drawable.wifiwpa, icon(list, 0));
        assertEquals(R.drawable.wifiwpa, icon(list, 1));
        assertEquals(R.drawable.wifiopen, icon(list, 2));
    }

    @Test
    public void addNetworkChecksTheNameAndShowsItOnceTheRouterHasIt() {
        main activity = Host.startMainPastTheOffer();
        openWifiList(activity);
        Host.click(activity, R.id.btnSSID);
        assertTrue(waitForPage(activity, "fragmen_ssid_add"));
        // The first tap comes with the name field empty and must raise the name prompt; answering
        // it closes the prompt before real input is typed.
        Host.click(activity, R.id.ssid_config_btn);
        assertTrue(Host.waitForText(activity, R.string.fragment_routesetting_qingshuruSSID, 5000));
        Host.answerDialog(activity, true);

        Host.type(activity, R.id.ssid_config_name, "GUEST-NET");
        Host.type(activity, R.id.ssid_config_password, "guest1234");
        Host.click(activity, R.id.ssid_config_btn);
        assertTrue(Host.waitForText(activity, R.string.fragment_routesetting_shifoquerentianjia, 5000));
        Host.answerDialog(activity, true);
        // Three rows mean the app reloaded the list after the router took the network, not only
        // after the request was sent.
        assertTrue(Host.screenText(activity), waitForRows(activity, 3, 30000));
        assertTrue(Host.screenText(activity).contains("GUEST-NET\n"));
        assertEquals(Arrays.asList("KISSLINK-1234", "KISSLINK-1234-5G", "GUEST-NET"), Router.bssNames());
        // The add page sent no security choice, and the router stored the new network as bss_3
        // with wpa2 and the typed password.
        assertEquals("guest1234", Router.get("bss_3.psw"));
        assertEquals("wpa2", Router.get("bss_3.auth"));
    }

    @Test
    public void deleteNetworkFromItsSlidRow() {
        main activity = Host.startMainPastTheOffer();
        openNetwork("bss_3", "GUEST-NET", "wpa2", "guest1234");
        openWifiList(activity);
        ListView list = (ListView) activity.findViewById(R.id.ssid_list);
        slideOpen(list, 2);
        // getChildAt counts from the first visible row, so the list position is shifted by
        // getFirstVisiblePosition.
        View row = list.getChildAt(2 - list.getFirstVisiblePosition());
        // A scroll offset equal to the holder's width means the row was slid fully open, exposing
        // the holder that is clicked next.
        assertEquals(row.findViewById(R.id.holder).getWidth(), row.getScrollX());
        row.findViewById(R.id.holder).performClick();
        assertTrue(Host.waitForText(activity, R.string.fragment_routesetting_shifoquerenshanchu, 5000));
        Host.answerDialog(activity, true);
        assertTrue(Host.screenText(activity), waitForRows(activity, 2, 30000));
        assertFalse(Host.screenText(activity).contains("GUEST-NET\n"));
        assertEquals(Arrays.asList("KISSLINK-1234", "KISSLINK-1234-5G"), Router.bssNames());
    }

    @Test
    public void editNetworkNameAndPassword() {
        main activity = Host.startMainPastTheOffer();
        openWifiList(activity);
        openRow(activity, "KISSLINK-1234-5G");
        // openRow has already waited for the name field, so the password shown is the router's
        // factory password of the second network.
        assertEquals("87654321", Host.text(activity, R.id.ssid_config_password));
        Host.type(activity, R.id.ssid_config_name, "HOME-5G");
        Host.type(activity, R.id.ssid_config_password, "newpass123");
        Host.click(activity, R.id.ssid_config_btn);
        assertTrue(Host.waitForText(activity, R.string.fragment_routesetting_shifoquerenxiugai, 5000));
        Host.answerDialog(activity, true);
        // A clock step of 100 ms lets the app's delayed posts run, so the list page comes back and
        // redraws with the new name.
        assertTrue(Host.screenText(activity), Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Host.screenText(activity).contains("HOME-5G\n")
                        && activity.findViewById(R.id.ssid_list).isShown();
            }
        }, 30000, 100));
        assertEquals("HOME-5G", Router.get("bss_2.ssid"));
        assertEquals("newpass123", Router.get("bss_2.psw"));
        assertEquals("wpa2", Router.get("bss_2.auth"));
    }

    @Test
    public void hideNetworkThenShowItAgain() {
        // The phone's saved networks are set up so that the router network's id and its place in
        // the saved list differ before main starts.
        Host.savedAfterAForgottenNetwork("KISSLINK-1234");
        main activity = Host.startMainPastTheOffer();
        openWifiList(activity);
        openRow(activity, "KISSLINK-1234-5G");
        CheckBox hidden = (CheckBox) activity.findViewById(R.id.ssid_config_detail_ignore_ssid);
        assertFalse(hidden.isChecked());
        // Cancel puts the box back, and the next tap asks again.
        Host.click(activity, R.id.ssid_config_detail_ignore_ssid);
        // Cancelling the dialog must leave the box unchecked; the next tap must show the
        // confirmation again.
        Host.answerDialog(activity, false);
        assertFalse(hidden.isChecked());

        Host.click(activity, R.id.ssid_config_detail_ignore_ssid);
        assertTrue(Host.waitForText(activity,
                R.string.fragment_routesetting_kaiqiyinchangmoshikenenghuidaozhiyonghudiaoxiandouhaoshifojixuwenhao, 5000));
        // The count is taken right before confirming, so only a toast shown after this step can
        // satisfy waitForToast.
        int toasts = ShadowToast.shownToastCount();
        Host.answerDialog(activity, true);
        assertTrue(waitForToast(toasts, R.string.fragment_routesetting_qiehuanchenggong));
        // The router keeps the hide state as the literal "ignore_ssid", and as "no ignore_ssid"
        // once the network is shown again.
        assertEquals("ignore_ssid", Router.get("bss_2.ignore_ssid"));

        Host.click(activity, R.id.ssid_config_detail_ignore_ssid);
        assertTrue(Host.waitForText(activity,
                R.string.fragment_routesetting_kaiqiguangbomoshikenenghuidaozhiyonghudiaoxiandouhaoshifojixuwenhao, 5000));
        toasts = ShadowToast.shownToastCount();
        Host.answerDialog(activity, true);
        assertTrue(waitForToast(toasts, R.string.fragment_routesetting_qiehuanchenggong));
        assertEquals("no ignore_ssid", Router.get("bss_2.ignore_ssid"));
    }

    @Test
    public void advancedClientIsolationIsSwitchedOn() {
        main activity = Host.startMainPastTheOffer();
        openAdvanced(activity, "KISSLINK-1234-5G");
        Host.click(activity, R.id.ssid_config_detail_isolation);
        assertTrue(Host.waitForText(activity,
                R.string.activity_main_kaiqiyonghujiangelikenenghuidaozhiyonghudiaoxiandouhaoshifojixuwenhao, 5000));
        int toasts = ShadowToast.shownToastCount();
        Host.answerDialog(activity, true);
        assertTrue(waitForToast(toasts, R.string.fragment_routesetting_qiehuanchenggong));
        // Isolation lands on the router as "sta-isolation all", and the box stays checked after
        // the success toast.
        assertEquals("sta-isolation all", Router.get("bss_2.isolation"));
        assertTrue(((CheckBox) activity.findViewById(R.id.ssid_config_detail_isolation)).isChecked());
    }

    @Test
    public void advancedKissAuthenticationIsSwitchedOn() {
        main activity = Host.startMainPastTheOffer();
        openAdvanced(activity, "KISSLINK-1234-5G");
        Host.click(activity, R.id.ssid_config_detail_sdd_switch);
        assertTrue(Host.waitForText(activity,
                R.string.fragment_routesetting_kaiqikissrenzhengkenenghuidaozhiyonghudiaoxiandouhaoshifojixuwenhao, 5000));
        int toasts = ShadowToast.shownToastCount();
        Host.answerDialog(activity, true);
        assertTrue(waitForToast(toasts, R.string.fragment_routesetting_qiehuanchenggong));
        // The switch writes "enable" to the router's sdd_status key for this network.
        assertEquals("enable", Router.get("bss_2.sdd_status"));
        assertTrue(((CheckBox) activity.findViewById(R.id.ssid_config_detail_sdd_switch)).isChecked());
    }

    @Test
    public void advancedOpenNetworkTimerIsSavedAndReadBack() {
        final main activity = Host.startMainPastTheOffer();
        openNetwork("bss_3", "CAFE-OPEN", "open", "");
        openAdvanced(activity, "CAFE-OPEN");
        // Loaded when the router's timer (0 = off) is filled in.
        assertTrue(Host.waitForField(activity, R.id.ssid_config_detail_active_time, "0", 10000, 100));
        // The timer field shows the router's 0, so the timer switch starts unchecked.
        assertFalse(((CheckBox) activity.findViewById(R.id.ssid_config_detail_open_timer_switch)).isChecked());
        Host.click(activity, R.id.ssid_config_detail_open_timer_switch);
        Host.type(activity, R.id.ssid_config_detail_active_time, "30");
        Host.click(activity, R.id.ssid_config_advance_btn);
        assertTrue(Host.waitForText(activity, R.string.fragment_routesetting_shifoquerenxiugai, 5000));
        Host.answerDialog(activity, true);
        // The timer is stored under the router's sdd.duration key, not under the network's own bss
        // keys.
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "30".equals(Router.get("sdd.duration"));
            }
        }, 10000, 100));

        // The page closed on sending; opened again it reads the timer from the router.
        assertTrue(waitForPage(activity, "fragment_ssid_detail"));
        // Opening the advanced page again makes it read the timer from the router rather than keep
        // the typed value.
        Host.click(activity, R.id.ssid_config_advance_btn);
        assertTrue(waitForPage(activity, "fragment_ssid_detail_advance"));
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((CheckBox) activity.findViewById(R.id.ssid_config_detail_open_timer_switch)).isChecked();
            }
        }, 10000, 100));
        assertEquals("30", Host.text(activity, R.id.ssid_config_detail_active_time));
    }

    // --- the user's and the host's steps ---

    /** Router tab, Wi-Fi group: the list loaded. */
    private static void openWifiList(main activity) {
        Host.openRouterTab(activity);
        // Clicking row 0 of the groups list opens the Wi-Fi page, whose fragment tag is then
        // awaited.
        PinnedHeaderExpandableListView groups = (PinnedHeaderExpandableListView) activity.findViewById(R.id.expandablelist);
        groups.performItemClick(groups.getChildAt(0), 0, groups.getItemIdAtPosition(0));
        assertTrue(waitForPage(activity, "fragment_ssid_config"));
        // The list must show exactly as many rows as the router holds networks, so callers always
        // start on a complete list.
        assertTrue(waitForRows(activity, Router.bssNames().size(), 10000));
    }

    /** The row with this name tapped: the network's page. */
    private static void openRow(main activity, String ssid) {
        ListView list = (ListView) activity.findViewById(R.id.ssid_list);
        for (int i = 0; i < list.getCount(); i++) {
            // Adapter items are matched by their ssid field; the click targets the matching child,
            // whose index is shifted by the first visible position.
            if (((ssid_config_listviewadapter.ssid_ListItem) list.getItemAtPosition(i)).ssid.equals(ssid)) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                assertTrue(waitForPage(activity, "fragment_ssid_detail"));
                assertTrue(Host.waitForField(activity, R.id.ssid_config_name, ssid, 5000, 100));
                return;
            }
        }
        // Reached only when no adapter item has this ssid.
        throw new AssertionError("no row " + ssid);
    }

    private static void openAdvanced(main activity, String ssid) {
        openWifiList(activity);
        openRow(activity, ssid);
        Host.click(activity, R.id.ssid_config_advance_btn);
        assertTrue(waitForPage(activity, "fragment_ssid_detail_advance"));
    }

    /** A sideways drag across the row, as the finger slides it open. */
    private static void slideOpen(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The drag runs at the row's vertical middle from 80% of the list's width; with a 480 px
        // list the points are 384, 344 and 96.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() * 0.8f;
        long down = SystemClock.uptimeMillis();
        float[] xs = {x, x - 40, x - list.getWidth() * 0.6f};
        // The loop runs one step past the array: step 0 is DOWN, steps 1 and 2 are MOVE, and step
        // 3 is UP at the last point, taken through Math.min.
        for (int i = 0; i <= xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share the down time and are 20 ms apart, which makes this a slow drag
            // rather than a fling.
            MotionEvent e = MotionEvent.obtain(down, down + 20 * i, action, xs[Math.min(i, xs.length - 1)], y, 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        // Half a second with the clock stepped by 100 ms lets the row's slide finish before
        // callers read its scroll.
        Host.runUntil(Host.NEVER, 500, 100);
    }

    private static int icon(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        ImageView image = (ImageView) row.findViewById(R.id.router_config_arrow);
        // The shadow gives the resource id the drawable was loaded from, which is what the tests
        // compare.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** A network set up on the router itself (its own pages; the app's add page offers no open network). */
    private static void openNetwork(String bss, String ssid, String auth, String key) {
        // The request string is sent unencoded, which works for these names and keys. A reply
        // containing cmd_file is taken as the router accepting the network, and the reply is the
        // assertion's message.
        String reply = Router.answer("id=" + Router.PHONE_MAC + "&opttype=bss&opt=add&bss=" + bss + "&ssid=" + ssid
                + "&authtype=" + auth + "&key=" + key + "&uuid=" + Host.PHONE_UUID);
        assertTrue(reply, reply.contains("cmd_file"));
    }

    private static boolean waitForRows(final main activity, final int rows, long millis) {
        return Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(R.id.ssid_list);
                // Child count must also match, so every row is laid out and can be read or clicked
                // by index.
                return list != null && list.isShown() && list.getCount() == rows && list.getChildCount() == rows
                        && activity.findViewById(R.id.relativelayout_loading_progressbar).getVisibility() != View.VISIBLE;
            }
        }, millis, 100);
    }

    /** Waits for a toast with this text after the ones shown before the step. */
    private static boolean waitForToast(final int before, final int text) {
        return Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The latest toast's text is compared with the resolved string resource, and only
                // once the count has grown past the earlier toasts.
                return ShadowToast.shownToastCount() > before && RuntimeEnvironment.getApplication().getString(text)
                        .equals(ShadowToast.getTextOfLatestToast());
            }
        }, 30000, 100);
    }

    private static boolean waitForPage(final main activity, final String tag) {
        return Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
                ViewGroup content = (ViewGroup) activity.findViewById(R.id.content);
                // Being the single child of content means this page is the one on top and no
                // earlier page is still attached.
                return f != null && f.isResumed() && f.getView().isShown() && content.getChildCount() == 1
                        && content.getChildAt(0) == f.getView();
            }
        }, 10000, 100);
    }
}
