/*
 * Checks main against the test Router: the home tab's status and client count, becoming the
 * router's admin after the phone is held to it, and the limit on optimising. It also covers remote
 * control through the relay once the phone is off the home network, the router's time zone, the
 * move to the second network, and the account login on resume. Each test starts main through Host,
 * waits on its asynchronous steps, then compares screen text, statics on main, or state held by
 * Router and Mall.
 */
package calretro.kisslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import calretro.kisslink.utils.TimeZoneUtil;
import standin.Mall;
import standin.Router;

@RunWith(RobolectricTestRunner.class)
public class mainTest {

    @Test
    public void homeTabShowsTheRouterFoundOnTheLan() throws Exception {
        main activity = Host.startMain();
        // The worker service must report the Router's own address once main has started.
        assertEquals(Router.IP, workerService.get_router_ip(RuntimeEnvironment.getApplication()));
        assertTrue(Host.waitForText(activity, R.string.fragment_routesetting_yilianjie, 10000));
        String screen = Host.screenText(activity);
        assertTrue(screen, screen.contains(activity.getString(R.string.fragment_routesetting_DHCPmoshi)));
        assertTrue(screen, screen.contains("1.2.3"));
        // The router's data field is itself a JSON string and needs a second parse; its array
        // length is the client count, so three clients would have to show as a line holding just
        // 3.
        int clients = new JSONArray(new JSONObject(Router.answer("id=" + Router.PHONE_MAC + "&opttype=aid_list"))
                .getString("data")).length();
        assertTrue(screen, screen.contains("\n" + clients + "\n"));
    }

    @Test
    public void phoneHeldToTheRouterBecomesItsAdmin() {
        final main activity = Host.startMain(false);
        // The app asks for the phone to be held to the router, and polls until the router trusts it.
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        }, 10000));
        // Router.touch marks the phone as held to the router, which the app's polling then reports
        // as success.
        Router.touch(Router.PHONE_MAC);
        assertTrue(Host.waitForToast(activity.getString(R.string.activity_main_renzhengchenggong)));
        // Not asserted: the wait only gives main time to fill app_sec_trust_list before the
        // settings tab is opened.
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.app_sec_trust_list != null;
            }
        }, 5000);
        Host.click(activity, R.id.route_setting);
        assertTrue(Host.waitForText(activity,
                R.string.activity_main_luyouqidangqianmeiyouguanliyuandouhaoshifojiangbenjishezhiweiluyouqideguanliyuan, 5000));
        Host.answerDialog(activity, true);
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Router.admins().contains(Router.PHONE_MAC);
            }
        }, 10000);
        // The router had no admin, so after agreeing this phone is the first, at index 0.
        assertEquals(Router.PHONE_MAC, Router.admins().get(0));
        // A second's idle separates the two taps on the settings tab; the second now reaches the
        // WIFI settings.
        Host.idle(1000);
        Host.click(activity, R.id.route_setting);
        assertTrue(Host.waitForText(activity, R.string.fragment_routesetting_WIFIshezhi, 10000));
    }

    @Test
    public void optimiseRunsOncePerMinute() {
        main activity = Host.startMainPastTheOffer();
        assertTrue(Host.waitForText(activity, R.string.fragment_routesetting_yilianjie, 10000));
        Host.click(activity, R.id.presentation_zen_btn);
        assertTrue(Host.waitForToast(activity.getString(R.string.activity_main_youhuawangluohuanjingchenggong)));
        // A second tap straight after a success gets the too-frequent message instead of another
        // optimisation.
        Host.click(activity, R.id.presentation_zen_btn);
        assertTrue(Host.waitForText(activity,
                R.string.fragment_routesetting_nincaozuochananniudecishuguoyupinfandouhaoqing60miaohouzaishi, 2000));
    }

    @Test
    public void sideMenuSwitchesToRemoteControlThroughTheRelay() {
        main activity = Host.startMainPastTheOffer();
        assertTrue(Host.waitForText(activity, R.string.fragment_routesetting_DHCPmoshi, 10000));
        // At home the side menu lists the router found on the LAN.
        Host.click(activity, R.id.switch_ap_btn);
        final ListView menu = (ListView) activity.findViewById(R.id.main_menu_listview);
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return menu.getCount() == 1;
            }
        }, 10000));
        // At home the single menu entry is the LAN router, with is_long false; after the move the
        // same entry must report is_long true.
        assertEquals(Router.MAC, ((scan_ap_service.ap_info) menu.getItemAtPosition(0)).mac);
        assertFalse(((scan_ap_service.ap_info) menu.getItemAtPosition(0)).is_long);
        Host.click(activity, R.id.switch_ap_btn);
        // The phone leaves home for another network; someone at home puts the router in PPPoE mode.
        Host.joinWifi("00:11:22:33:44:55", "CAFE", "10.9.8.7", "10.9.8.1");
        // The mode is changed through the Router directly, so the app can learn of it only through
        // the relay.
        Router.answer("id=" + Router.PHONE_MAC + "&opttype=force_mode&mode=pppoe&active=1&instant=1");
        Host.takeRouterFromTheSideMenu(activity);
        assertTrue(Host.waitForText(activity, R.string.fragment_routesetting_PPPOEmoshi, 10000));
        assertTrue(((scan_ap_service.ap_info) menu.getItemAtPosition(0)).is_long);
        // is_local_control false with the same connected_ap_mac shows main now controls the same
        // router remotely.
        assertFalse(main.is_local_control);
        assertEquals(Router.MAC, main.connected_ap_mac);
    }

    @Test
    public void routerTimeZoneFollowsThePhone() {
        main activity = Host.startMain();
        assertTrue(Host.waitForToast(activity.getString(R.string.shiqushezhichenggongdouhaochongqiluyouqishengxiao)));
        assertEquals(TimeZoneUtil.getCurrentTimeZone(), Router.get("current_time-zone"));
    }

    @Test
    public void phoneMovesToTheSecondNetworkWhenItAgrees() {
        final main activity = Host.startMain();
        assertTrue(Host.waitForText(activity, R.string.activity_main_jianyininqiehuandaogenggaoanquandeXwangluowenhao, 10000));
        Host.answerDialog(activity, true);
        WifiManager wm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration added = null;
        for (WifiConfiguration c : wm.getConfiguredNetworks()) {
            // WifiConfiguration holds SSID and preSharedKey in double quotes, so the router's
            // values are quoted the same way before comparing.
            if (c.SSID.equals("\"" + Router.get("bss_2.ssid") + "\"")) {
                added = c;
            }
        }
        assertEquals("\"" + Router.get("bss_2.psw") + "\"", added.preSharedKey);
        // The system joins the network the app enabled.
        Host.joinRouterWifi("cc:10:a3:12:34:51", Router.get("bss_2.ssid"));
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Host.screenText(activity).contains(
                        activity.getString(R.string.activity_main_qiehuangenggaoanquanxingwangluochenggongtanhao));
            }
        }, 10000, 2000));
    }

    @Test
    public void accountLogsInAtResume() {
        main activity = Host.startMain();
        // The first start registers the phone's account; the next resume logs in with it.
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Mall.registered(Host.PHONE_UUID);
            }
        }, 10000);
        // Pausing and resuming the same controller runs the resume-time login without rebuilding
        // the activity.
        Host.mainController.pause().resume();
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.isdenglu;
            }
        }, 10000));
        // A successful login leaves kcode and ECS_ID non-empty.
        assertTrue(main.kcode.length() > 0);
        assertTrue(main.ECS_ID.length() > 0);
    }
}
