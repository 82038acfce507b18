/*
 * Drives the main activity under Robolectric through the router tab's Internet group and checks
 * that the PPPoE, repeater station, DHCP and static IP pages write their settings into Router and
 * read them back when reopened. Every test starts with Host.startMainPastTheOffer and reaches a
 * page through openInternetChild, which expands group 1 of the expandable list and taps one of its
 * child rows. openPage goes one step further and answers the mode-switch dialog when the router is
 * in another WAN mode. A page counts as open only while its fragment, found by tag, is visible.
 * The tests expect Router to start in "dhcp" mode, as the first and last tests assert.
 */
package calretro.kisslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import calretro.kisslink.tab_Fragment.router_config_Fragment.Internet_config.Fragment_network_station;

import com.talvadex.expandable.PinnedHeaderExpandableListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Router;

/** The router tab's Internet group and its pages (tab_Fragment/router_config_Fragment/Internet_config). */
@RunWith(RobolectricTestRunner.class)
public class Internet_configTest {

    /**
     * Child indexes inside the Internet group, in row order; openInternetChild passes them to
     * getPackedPositionForChild(1, child), so reordering the group's rows means changing these
     * values.
     */
    private static final int PPPOE = 0, STATION = 1, DHCP = 2, STATIC = 3;

    @Test
    public void routerTabSwitchesTheWanModeAndOpensThePage() {
        main activity = Host.startMainPastTheOffer();
        openInternetChild(activity, STATIC);
        // The prompt must match exactly: two string resources with the current mode "DHCP" between
        // them, so the page has to name the mode the router is in.
        String ask = activity.getString(R.string.activity_main_xianzailuyouqishi) + "DHCP"
                + activity.getString(R.string.activity_main_moshidouhaoshifoqiehuandaojingtaiIPmoshiwenhao);
        assertTrue(Host.screenText(activity), Host.waitForText(activity, ask, 10000));
        // Router still reports dhcp while the prompt is up, which shows the switch waits for the
        // user's answer.
        assertEquals("dhcp", Router.get("wan_mode"));
        Host.answerDialog(activity, true);
        assertTrue(waitForPage(activity, "fragment_network_static_ip"));
        assertTrue(Host.screenText(activity), Host.waitForText(activity, R.string.fragment_routesetting_ziwangyanma, 5000));
        Host.waitForRouter("wan_mode", "static");
    }

    @Test
    public void pppoeAccountIsSavedAndDialled() {
        main activity = Host.startMainPastTheOffer();
        // openPage answers the mode prompt when one appears, so the test passes whichever mode
        // Router is in when the page opens.
        openPage(activity, PPPOE, "fragment_network_pppoe");
        // Typing waits until the overlay has gone, so the fields already hold what the page loaded
        // before new text goes in.
        waitUntilLoaded(activity);
        Host.type(activity, R.id.wan_username, "user01");
        Host.type(activity, R.id.wan_password, "pass0101");
        Host.click(activity, R.id.network_wan_config_btn);
        // The 30 s limit covers saving the account and dialling before the success text shows.
        assertTrue(Host.screenText(activity), Host.waitForText(activity, R.string.activity_main_PPPOElianjiechenggong, 30000));
        assertEquals("user01", Router.get("pppoe.name"));
        assertEquals("pass0101", Router.get("pppoe.password"));
        // pppoe_status is Router's own report, so the check covers the dial as well as the stored
        // account.
        assertEquals("UPLINK_PPPOE_SUCCESS", Router.get("pppoe_status"));
        assertEquals(activity.getString(R.string.fragment_routesetting_yilianjie), Host.text(activity, R.id.pppoe_status_tv));
        // Dismisses the success dialog so the back button on the title bar can be reached.
        Host.answerDialog(activity, true);

        // Back on the router tab and in again: the page reads the account the router now holds.
        Host.click(activity, R.id.title_back_img);
        openInternetChild(activity, PPPOE);
        assertTrue(waitForPage(activity, "fragment_network_pppoe"));
        // The username field fills only after the page reads Router, so the test waits for it
        // rather than checking at once.
        assertTrue(Host.waitForField(activity, R.id.wan_username, "user01", 10000, 0));
        assertEquals(activity.getString(R.string.fragment_routesetting_yilianjie), Host.text(activity, R.id.pppoe_status_tv));
    }

    @Test
    public void staticIpIsCheckedSavedAndLoadedAgain() {
        main activity = Host.startMainPastTheOffer();
        openPage(activity, STATIC, "fragment_network_static_ip");
        waitUntilLoaded(activity);
        Host.type(activity, R.id.static_ip, "192.168.10.0");
        Host.type(activity, R.id.static_gw_ip, "192.168.10.1");
        Host.type(activity, R.id.static_code_ip, "255.255.255.0");
        Host.type(activity, R.id.static_dns_ip, "192.168.10.1");
        Host.click(activity, R.id.static_ip_commit_btn);
        assertTrue(Host.waitForText(activity, R.string.activity_main_shurudeIPbaohanteshuziduan, 5000));
        Host.answerDialog(activity, true);
        assertEquals("0.0.0.0", Router.get("static.ip"));

        // Only the IP is retyped; the gateway, mask and DNS typed before the refused attempt are
        // still in their fields and go out with this save.
        Host.type(activity, R.id.static_ip, "192.168.10.20");
        Host.click(activity, R.id.static_ip_commit_btn);
        assertTrue(Host.waitForText(activity, R.string.activity_main_shifokaiqijingtaiIPmoshiwenhao, 5000));
        Host.answerDialog(activity, true);
        assertTrue(Host.screenText(activity), Host.waitForText(activity, R.string.activity_main_jingtaiIPpeizhichenggong, 30000));
        // Both the IP and the mask are read from Router, so the save must carry the whole form and
        // not just the retyped field.
        assertEquals("192.168.10.20", Router.get("static.ip"));
        assertEquals("255.255.255.0", Router.get("static.mask"));
        Host.answerDialog(activity, true);

        // Back on the router tab and in again: the page reads what the router now holds.
        Host.click(activity, R.id.title_back_img);
        openInternetChild(activity, STATIC);
        assertTrue(waitForPage(activity, "fragment_network_static_ip"));
        assertTrue(Host.waitForField(activity, R.id.static_ip, "192.168.10.20", 10000, 0));
        // The gateway coming back as well shows the reopened page fills every field from Router,
        // not only the one last typed.
        assertEquals("192.168.10.1", Host.text(activity, R.id.static_gw_ip));
    }

    @Test
    public void dhcpSwitchesToBridgeAndWaitsForTheRouter() {
        // Called before the activity starts, so its state is already in place when main runs its
        // start-up.
        Host.savedAfterAForgottenNetwork("KISSLINK-1234");
        main activity = Host.startMainPastTheOffer();
        openPage(activity, DHCP, "fragment_network_dhcp");
        assertTrue(Host.waitForField(activity, R.id.dhcp_ip, "192.0.2.10", 10000, 0));
        Host.click(activity, R.id.nb_dhcp_switch_btn_bridge);
        assertTrue(Host.waitForText(activity,
                R.string.activity_main_qiehuanmoshihuiduankaiwangluolianjiedouhaoqingwenshifoquerenxiugaiwenhao, 5000));
        Host.answerDialog(activity, true);
        // The failure message adds Router's dhcp.net value, so a failed wait shows whether the
        // router got the change.
        assertTrue(Host.screenText(activity) + Router.get("dhcp.net"), Host.waitForText(activity, R.string.luyouqiduanyiwanchengpeizhi, 10000));
        assertEquals("bridge", Router.get("dhcp.net"));

        // The router restarts its LAN: the phone's Wi-Fi drops and comes back.
        Host.wifiConnected(false);
        Host.idle(200);
        Host.advance(2000);
        Host.wifiConnected(true);
        Host.idle(200);
        Host.advance(2000);
        // The switch-success text comes only after Wi-Fi is back, so it needs the whole
        // drop-and-return sequence above.
        assertTrue(Host.screenText(activity), Host.waitForText(activity, R.string.fragment_routesetting_qiehuanchenggong, 15000));
        // Waits until the bridge button's text colour equals R.color.white, the colour the page
        // gives that button once the switch is done.
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((Button) activity.findViewById(R.id.nb_dhcp_switch_btn_bridge)).getCurrentTextColor()
                        == activity.getResources().getColor(R.color.white);
            }
        }, 10000));
    }

    @Test
    public void repeaterListsNetworksJoinsOneAndSwitchesToBridge() {
        main activity = Host.startMainPastTheOffer();
        openPage(activity, STATION, "fragment_network_station");
        final Spinner spinner = (Spinner) activity.findViewById(R.id.SSID_Spinner);
        // Waits up to 10 s for the scan results to fill the spinner with five entries; entry 1
        // must be HOME-UPLINK, the network joined below.
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return spinner.getCount() == 5;
            }
        }, 10000));
        // The adapter's items are Fragment_network_station.sta_info objects, so the cast fails if
        // the spinner is filled with another type.
        assertEquals("HOME-UPLINK", ((Fragment_network_station.sta_info) spinner.getItemAtPosition(1)).ssid);
        spinner.setSelection(1);
        // The idle lets the spinner's selection reach the page before the screen text is checked
        // for the SSID.
        Host.idle(300);
        assertTrue(Host.screenText(activity).contains("HOME-UPLINK"));
        Host.type(activity, R.id.station_password, "uplink123");
        Host.click(activity, R.id.network_station_config_btn);
        assertTrue(Host.waitForText(activity,
                R.string.fragment_routesetting_peizhiwuxianzhongjikenenghuiduankaiwangluolianjiedouhaoqingwenshifoquerenxiugaiwenhao, 5000));
        Host.answerDialog(activity, true);
        assertTrue(Host.screenText(activity), Host.waitForText(activity, R.string.fragment_routesetting_wuxianzhongjiguanlianchenggong, 30000));
        assertEquals("HOME-UPLINK", Router.get("sta.ssid"));
        assertEquals("connected", Router.get("sta_status"));
        // Joining as a repeater also moves Router's wan_mode to "station", not just its sta
        // fields.
        assertEquals("station", Router.get("wan_mode"));
        assertEquals(activity.getString(R.string.fragment_routesetting_yilianjie), Host.text(activity, R.id.station_status_tv));
        Host.answerDialog(activity, true);

        // The repeater switched to bridge: the phone leaves the router's network and adds it again.
        openPage(activity, STATION, "fragment_network_station");
        assertTrue(Host.waitForField(activity, R.id.station_status_tv, activity.getString(R.string.fragment_routesetting_yilianjie), 10000, 0));
        // Takes the id of the network the phone is connected to; enableNetwork with attemptConnect
        // false marks it enabled, so the later isNetworkEnabled false can only come from the app
        // disabling it.
        WifiManager wm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        int networkId = wm.getConnectionInfo().getNetworkId();
        wm.enableNetwork(networkId, false);
        Host.click(activity, R.id.nb_station_switch_btn_bridge);
        assertTrue(Host.waitForText(activity,
                R.string.activity_main_qiehuanmoshihuiduankaiwangluolianjiedouhaoqingwenshifoquerenxiugaiwenhao, 5000));
        Host.answerDialog(activity, true);
        assertTrue(Host.waitForText(activity, R.string.luyouqiduanyiwanchengpeizhi, 10000));
        assertEquals("bridge", Router.get("station.net"));
        Host.advance(2000);
        // Within 2 s of the router's answer the app has disabled the router's network on the
        // phone.
        assertFalse(shadowOf(wm).isNetworkEnabled(networkId));
        Host.wifiConnected(false);
        Host.idle(200);
        Host.advance(15000);
        // getLastEnabledNetwork returns a pair of network id and attemptConnect flag; second being
        // true means the app enabled a network again and asked to connect, 15 s after Wi-Fi
        // dropped.
        assertTrue(shadowOf(wm).getLastEnabledNetwork().second);
        Host.wifiConnected(true);
        Host.idle(200);
        Host.advance(15000);
        // The switch-success text shows only after Wi-Fi returns, so the full leave-and-rejoin
        // cycle has to complete.
        assertTrue(Host.screenText(activity), Host.waitForText(activity, R.string.fragment_routesetting_qiehuanchenggong, 15000));
    }

    @Test
    public void remoteControlCannotUseTheInternetPages() {
        main activity = Host.startMainPastTheOffer();
        // A static flag on main, set after start-up so the start itself runs in local mode; only
        // the Internet page click sees remote mode.
        main.is_local_control = false;
        openInternetChild(activity, PPPOE);
        assertTrue(Host.waitForText(activity, R.string.activity_admin_yuanchengmoshiwufashiyongcigongneng, 5000));
        Host.answerDialog(activity, true);
        // No fragment under the PPPoE tag and wan_mode still "dhcp" show the remote prompt blocked
        // the page and sent nothing to Router.
        assertNull(activity.getFragmentManager().findFragmentByTag("fragment_network_pppoe"));
        assertEquals("dhcp", Router.get("wan_mode"));
    }

    // --- the user's and the host's steps ---

    /** Router tab, Internet group open, then the child row clicked. */
    private static void openInternetChild(main activity, int child) {
        Host.openRouterTab(activity);
        PinnedHeaderExpandableListView list = (PinnedHeaderExpandableListView) activity.findViewById(R.id.expandablelist);
        // Group 1 is the Internet group; it is tapped only when collapsed, because tapping an
        // expanded group collapses it and hides the child rows.
        if (!list.isGroupExpanded(1)) {
            int group = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
            Host.tapRow(list, row(list, group), group);
        }
        // The flat position counts every visible group and child above the row, so it moves when
        // groups before group 1 are expanded.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, child));
        Host.tapRow(list, row(list, flat), flat);
    }

    /** The page opened from the Internet group, answering "switch mode?" when the router is in another. */
    private static void openPage(main activity, int child, String tag) {
        openInternetChild(activity, child);
        // Waits for either the page or the mode prompt; the result is not asserted because either
        // one lets the test go on.
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return page(activity, tag) != null || Host.screenText(activity)
                        .contains(activity.getString(R.string.activity_main_xianzailuyouqishi));
            }
        }, 10000);
        // No visible page after the wait means the prompt is up, so answering yes switches the
        // mode and opens the page.
        if (page(activity, tag) == null) {
            Host.answerDialog(activity, true);
        }
        assertTrue(waitForPage(activity, tag));
    }

    /**
     * getChildAt takes the index among the rows on screen, so the flat position minus the first
     * visible one is used; for a row off screen the adapter builds a fresh view so tapRow still
     * gets a view.
     */
    private static View row(ExpandableListView list, int flat) {
        View v = list.getChildAt(flat - list.getFirstVisiblePosition());
        return v != null ? v : list.getAdapter().getView(flat, null, list);
    }

    /**
     * A fragment that is still in the manager but hidden returns null, so a page left behind by an
     * earlier step does not count as open.
     */
    private static Fragment page(main activity, String tag) {
        Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible() ? f : null;
    }

    private static boolean waitForPage(final main activity, final String tag) {
        return Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return page(activity, tag) != null;
            }
        }, 10000);
    }

    /** Waits while the page's loading overlay is up, as the user does before typing. */
    private static void waitUntilLoaded(final main activity) {
        // The short idle gives the overlay a chance to appear first; without it the check could
        // pass before loading has even begun.
        Host.idle(300);
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.relativelayout_loading_progressbar).getVisibility() != View.VISIBLE;
            }
        }, 10000));
    }
}
