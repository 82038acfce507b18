/*
 * Robolectric tests of the router settings tab that drive main as a user would and check both the
 * screen and Router's stored values. Each test starts main through Host, may seed router state
 * through Router.answer request strings, opens the tab, then taps rows of its expandable list by
 * group and child index. The helpers turn those indexes into packed positions, scroll each row
 * into view before touching or reading it, and expand a group before tapping one of its children.
 * Waits use time limits because replies reach the screen after the taps.
 */
package calretro.kisslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Firmware;
import standin.Router;

@RunWith(RobolectricTestRunner.class)
public class Fragment_RouteSettingTest {

    @Test
    public void tabShowsWanModeMeshAndMacClone() {
        // Someone at home has put the router in static-IP mode, with mesh on and a cloned MAC.
        final main activity = Host.startMain();
        // These requests, each with the phone's MAC as id, set WAN mode, mesh and MAC clone before
        // the tab opens, so its first read shows them.
        Router.answer("id=" + Router.PHONE_MAC + "&opttype=force_mode&mode=static&active=1&instant=1");
        Router.answer("id=" + Router.PHONE_MAC + "&opttype=manet&uos=1");
        Router.answer("id=" + Router.PHONE_MAC + "&opttype=clonemac&clonemac=0A:1B:2C:3D:4E:5F&cloneflag=1");
        openRouterTab(activity);
        // Groups 1 and 3 are expanded so their child rows exist to be read.
        tapGroup(activity, 1);
        tapGroup(activity, 3);
        // Child 3 of group 1 turning green shows the replies have reached the list; the checks
        // below read rows only after that.
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return dot(activity, 1, 3) == R.drawable.route_dot_green;
            }
        }, 10000));
        // Child 2 of group 1 has no status dot, mesh (3,0) and MAC clone (3,1) follow the seeded
        // flags, and (3,3), whose euos flag is never set here, stays grey.
        assertEquals(R.drawable.touming, dot(activity, 1, 2));
        assertEquals(R.drawable.route_dot_green, dot(activity, 3, 0));
        assertEquals(R.drawable.route_dot_green, dot(activity, 3, 1));
        assertEquals(R.drawable.route_dot_grey, dot(activity, 3, 3));
    }

    @Test
    public void ledPageReadsAndSavesTheLights() {
        final main activity = Host.startMain();
        // Someone has set the fifth colour and switched the light off.
        Router.answer("id=" + Router.PHONE_MAC + "&opttype=led_ctl&led_kcolor=227,23,13&led_control=off");
        openRouterTab(activity);
        tapGroup(activity, 2);
        final CheckBox colour5 = (CheckBox) activity.findViewById(R.id.c5);
        // The fifth colour box becoming checked shows the page has applied the seeded reply, so
        // the switch states below are the router's.
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return colour5.isChecked();
            }
        }, 10000));
        CheckBox auto = (CheckBox) activity.findViewById(R.id.led_mode_laiguan_checkbox);
        CheckBox light = (CheckBox) activity.findViewById(R.id.led_kaiguan_checkbox);
        assertFalse(auto.isChecked());
        assertFalse(light.isChecked());
        // Turns the light on, picks colour 3 and turns auto mode on, which brings up the off-hours
        // list with its start and end times.
        Host.click(activity, R.id.led_kaiguan);
        Host.click(activity, R.id.c3);
        Host.click(activity, R.id.led_mode_laiguan);
        assertTrue(Host.waitForText(activity, "22时30分", 5000));
        assertTrue(Host.screenText(activity).contains("07时00分"));
        // The end of the off hours set equal to their start is refused.
        ListView times = (ListView) activity.findViewById(R.id.led_list_timer);
        // Row 3 of the timer list holds the end time; 22:30 equals the start.
        Host.setTime(times, 3, 22, 30);
        Host.click(activity, R.id.led_save);
        assertTrue(Host.waitForText(activity, R.string.fragment_routesetting_kaishishijianyujiesushijianbunengxiangtong, 2000));
        // After the refusal the router still holds the old times, so nothing was sent.
        assertEquals("22:30,07:00", Router.get("led.led_time_off"));
        Host.answerDialog(activity, true);
        // An end time before the start is accepted, as the off hours run past midnight.
        Host.setTime(times, 3, 6, 30);
        Host.click(activity, R.id.led_save);
        assertTrue(Host.waitForToast(activity.getString(R.string.fragment_presentation1_xiugaidengguanshezhichenggongtanhao)));
        // One save sends the whole page: auto mode, the light switch, colour 3 as its RGB triple,
        // and the new end time.
        assertEquals("on", Router.get("led.led_auto"));
        assertEquals("on", Router.get("led.led_control"));
        assertEquals("180,255,2", Router.get("led.led_kcolor"));
        assertEquals("22:30,06:30", Router.get("led.led_time_off"));
    }

    @Test
    public void ledGroupOffersTheUpgradeOnOldFirmware() {
        final main activity = Host.startMain();
        // The router runs firmware 1507; main reads its version again when the user comes back to it.
        Firmware.setLatestImage("KL-1.2.3.1507.bin", new byte[1024]);
        // Router downloads an image whose name carries 1507, and the loop below installs it,
        // retrying the update until its reply starts with status 0.
        Router.answer("id=" + Router.PHONE_MAC + "&opttype=upimg&opt=download&url=http://fw.vendor.example:31082/KL-1.2.3.1507.bin&file=KL-1.2.3.1507.bin");
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Router.answer("id=" + Router.PHONE_MAC + "&opttype=upimg&opt=update&file=KL-1.2.3.1507.bin")
                        .startsWith("{\"status\":0");
            }
        }, 10000));
        // Pause then resume through the Robolectric controller.
        Host.mainController.pause().resume();
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.ap_version == 1507;
            }
        }, 10000));
        openRouterTab(activity);
        tapGroup(activity, 2);
        // On that version the LED group shows the upgrade message instead of opening the LED page,
        // so no fragment with that tag is added.
        assertTrue(Host.waitForText(activity, R.string.nindeapbanbenguodidouhaoqingninlianwangshengjiap, 2000));
        assertNull(activity.getFragmentManager().findFragmentByTag("fragment_led_admin"));
    }

    @Test
    public void meshAndUserOptimisationSwitchOnAndOff() {
        final main activity = Host.startMain();
        openRouterTab(activity);
        // Back-stack depth before the switches, compared again at the end.
        int pages = activity.getFragmentManager().getBackStackEntryCount();
        // Each call taps the switch row, expects its on or off question, confirms it, and then the
        // test waits for the matching manet flag in Router.
        confirmChild(activity, 3, 0, R.string.fragment_routesetting_quedingkaiqizizuwanggongnengwenhao);
        Host.waitForRouter("manet.uos", "1");
        confirmChild(activity, 3, 3, R.string.activity_admin_querenkaiqiyonghuyouhuagongnengwenhao);
        Host.waitForRouter("manet.euos", "1");
        assertEquals(R.drawable.route_dot_green, dot(activity, 3, 0));
        assertEquals(R.drawable.route_dot_green, dot(activity, 3, 3));
        confirmChild(activity, 3, 0, R.string.fragment_routesetting_quedingguanbizizuwanggongnengwenhao);
        Host.waitForRouter("manet.uos", "0");
        confirmChild(activity, 3, 3, R.string.activity_admin_quedingguanbiyonghuyouhuagongnengwenhao);
        Host.waitForRouter("manet.euos", "0");
        assertEquals(R.drawable.route_dot_grey, dot(activity, 3, 0));
        assertEquals(R.drawable.route_dot_grey, dot(activity, 3, 3));
        // the switches open no page, so Back has nothing of theirs to pop
        assertEquals(pages, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void macCloneAndRestoreOfferTheReboot() {
        final main activity = Host.startMain();
        openRouterTab(activity);
        // Child 1 of group 3 opens the MAC dialog, which is filled with the router's default_mac
        // once its reply arrives.
        tapChild(activity, 3, 1);
        final EditText mac = (EditText) activity.findViewById(R.id.edittext);
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return mac.getText().toString().equals(Router.get("default_mac"));
            }
        }, 10000));
        // The dash-separated form is refused with a toast and nothing is sent, so cloneflag stays
        // 0.
        mac.setText("0a-1b-2c-3d-4e-5f");
        Host.click(activity, R.id.text_dialog_positive_btn);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.fragment_routesetting_macdizhigeshicuowutanhao)));
        assertEquals("0", Router.get("cloneflag"));
        // The colon form is accepted in lower case and stored in upper case, as the next checks
        // show.
        mac.setText("0a:1b:2c:3d:4e:5f");
        Host.click(activity, R.id.text_dialog_positive_btn);
        assertTrue(Host.waitForText(activity, R.string.shifochongqiluyouqishimacdizhishengxiao, 10000));
        assertEquals("0A:1B:2C:3D:4E:5F", Router.get("clonemac"));
        assertEquals("1", Router.get("cloneflag"));
        Host.answerDialog(activity, true);
        assertTrue(Host.waitForText(activity, R.string.activity_main_zhixingchenggongdouhaoqingdengdaikehujichongqi, 10000));
        // After the confirmed reboot the router's inbytes reads 0.
        assertEquals("0", Router.get("inbytes"));
        assertEquals(R.drawable.route_dot_green, dot(activity, 3, 1));
        Host.answerDialog(activity, true);
        // Restore the router's own MAC.
        tapChild(activity, 3, 1);
        // The dialog's negative button puts back the router's default_mac and clears cloneflag,
        // again followed by the reboot question.
        Host.click(activity, R.id.text_dialog_negative_btn);
        assertTrue(Host.waitForText(activity, R.string.shifochongqiluyouqishimacdizhishengxiao, 10000));
        assertEquals("0", Router.get("cloneflag"));
        assertEquals(Router.get("default_mac"), Router.get("clonemac"));
        Host.answerDialog(activity, true);
        assertTrue(Host.waitForText(activity, R.string.activity_main_zhixingchenggongdouhaoqingdengdaikehujichongqi, 10000));
        assertEquals(R.drawable.route_dot_grey, dot(activity, 3, 1));
    }

    @Test
    public void sambaShowsPartitionsAndStartsAndStops() {
        final main activity = Host.startMain();
        openRouterTab(activity);
        tapChild(activity, 3, 2);
        // The partition row text is name, two spaces, then used over total size, as the Samba
        // adapter draws it.
        assertTrue(Host.waitForText(activity, "sda1  1.2G/7.5G", 10000));
        assertEquals(R.drawable.route_dot_grey, sambaDot(activity));
        // The same checkbox asks to start or to stop depending on the service's state; each time
        // the dot changes only after the router's status does.
        Host.click(activity, R.id.led_mode_laiguan_checkbox);
        assertTrue(Host.waitForText(activity, "确定开启samba服务？", 2000));
        Host.answerDialog(activity, true);
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return sambaDot(activity) == R.drawable.route_dot_green;
            }
        }, 10000));
        assertEquals("running", Router.get("samba.status"));
        Host.click(activity, R.id.led_mode_laiguan_checkbox);
        assertTrue(Host.waitForText(activity, "确定关闭samba服务？", 2000));
        Host.answerDialog(activity, true);
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return sambaDot(activity) == R.drawable.route_dot_grey;
            }
        }, 10000));
        assertEquals("not running", Router.get("samba.status"));
    }

    @Test
    public void rebootThenDeletePersonalSettings() {
        final main activity = Host.startMain();
        openRouterTab(activity);
        // Group 4 reboots; afterwards inbytes reads 0 and the admin list holds just the phone's
        // MAC.
        tapGroup(activity, 4);
        assertTrue(Host.waitForText(activity, R.string.chongqiluyouqihuizhongduandangqiansuoyoulianjiedouhaobingxuyaoyifenzhonghuifujuhao, 2000));
        Host.answerDialog(activity, true);
        assertTrue(Host.waitForText(activity, R.string.activity_main_zhixingchenggongdouhaoqingdengdaikehujichongqi, 10000));
        assertEquals("0", Router.get("inbytes"));
        assertEquals(Arrays.asList(Router.PHONE_MAC), Router.admins());
        Host.answerDialog(activity, true);
        // Group 5 deletes the personal settings, emptying both the admin and the trusted lists.
        tapGroup(activity, 5);
        assertTrue(Host.waitForText(activity, R.string.shanchugexinghuashezhihuiqingchuluyouqidessiddouhaoxinrenmingdandouhaoheimingdandouhaodengguangdengpeizhidouhaobingchongqiluyouqijuhao, 2000));
        Host.answerDialog(activity, true);
        assertTrue(Host.waitForText(activity, R.string.activity_main_zhixingchenggongdouhaoqingdengdaikehujichongqi, 10000));
        assertTrue(Router.admins().isEmpty());
        assertTrue(Router.trusted().isEmpty());
    }

    @Test
    public void factoryResetRestoresTheRouter() {
        final main activity = Host.startMain();
        // Seeding pppoe makes the reset's return to dhcp visible.
        Router.answer("id=" + Router.PHONE_MAC + "&opttype=force_mode&mode=pppoe&active=1&instant=1");
        openRouterTab(activity);
        tapGroup(activity, 6);
        assertTrue(Host.waitForText(activity, R.string.huifuchuchangshezhihuishanchuluyouqishangdeyonghushezhidouhaohuifudaochuchangzhuangtaidouhaobingchongqiluyouqijuhao, 2000));
        Host.answerDialog(activity, true);
        assertTrue(Host.waitForText(activity, R.string.activity_main_zhixingchenggongdouhaoqingdengdaikehujichongqi, 10000));
        assertEquals("dhcp", Router.get("wan_mode"));
        assertTrue(Router.admins().isEmpty());
    }

    @Test
    public void resetsRefuseUnderRemoteControl() {
        main activity = Host.startMainPastTheOffer();
        assertTrue(Host.waitForText(activity, R.string.fragment_routesetting_DHCPmoshi, 10000));
        // The phone leaves home and takes the router from the side menu's cloud list.
        Host.joinWifi("00:11:22:33:44:55", "CAFE", "10.9.8.7", "10.9.8.1");
        Host.takeRouterFromTheSideMenu(activity);
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !main.is_local_control;
            }
        }, 10000));
        Host.click(activity, R.id.route_setting);
        assertTrue(Host.waitForText(activity, R.string.fragment_routesetting_WIFIshezhi, 10000));
        // Groups 5 and 6 each answer with the remote-mode notice and send nothing, so the admin
        // list and inbytes keep the values they had before.
        for (int group = 5; group <= 6; group++) {
            tapGroup(activity, group);
            assertTrue(Host.waitForText(activity, R.string.activity_admin_yuanchengmoshiwufashiyongcigongneng, 2000));
            Host.answerDialog(activity, true);
        }
        assertEquals(Arrays.asList(Router.PHONE_MAC), Router.admins());
        assertEquals("52428800", Router.get("inbytes"));
    }

    /** Declines the move to the second network, then opens the router tab. */
    private static void openRouterTab(main activity) {
        Host.declineTheOffer(activity);
        Host.openRouterTab(activity);
    }

    private static ExpandableListView list(Activity activity) {
        return (ExpandableListView) activity.findViewById(R.id.expandablelist);
    }

    /** The row at this packed position, scrolled into view. */
    private static View row(Activity activity, long packed) {
        ExpandableListView list = list(activity);
        // The flat index counts group rows and expanded children; setSelection scrolls to it,
        // idling lets layout run, and getChildAt takes the index relative to the first visible
        // row.
        int flat = list.getFlatListPosition(packed);
        list.setSelection(flat);
        Host.idle(200);
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private static void tap(Activity activity, long packed) {
        View row = row(activity, packed);
        // The tap carries the row's flat position, which the list's click handling needs alongside
        // the view.
        Host.tapRow(list(activity), row, list(activity).getFlatListPosition(packed));
    }

    private static void tapGroup(Activity activity, int group) {
        tap(activity, ExpandableListView.getPackedPositionForGroup(group));
    }

    private static void tapChild(Activity activity, int group, int child) {
        // Tapping an expanded group collapses it, so the group is tapped only while it is closed.
        if (!list(activity).isGroupExpanded(group)) {
            tapGroup(activity, group);
        }
        tap(activity, ExpandableListView.getPackedPositionForChild(group, child));
    }

    /** The drawable of the dot at the right of a child row. */
    private static int dot(Activity activity, int group, int child) {
        ImageView image = (ImageView) row(activity, ExpandableListView.getPackedPositionForChild(group, child))
                .findViewById(R.id.rimage);
        // The shadow records the resource the drawable was made from, so the tests compare
        // resource ids rather than images.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** Taps a child row and confirms the dialog it opens with this message. */
    private static void confirmChild(Activity activity, int group, int child, int message) {
        tapChild(activity, group, child);
        assertTrue(Host.waitForText(activity, message, 2000));
        Host.answerDialog(activity, true);
    }

    /** The Samba page's dot: whether the router's Samba service runs. */
    private static int sambaDot(Activity activity) {
        ExpandableListView list = list(activity);
        // With the Samba list at its top, its first visible row is the single group row, whose
        // rimage is the service dot.
        ImageView image = (ImageView) list.getChildAt(0).findViewById(R.id.rimage);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
