/*
 * Drives the app's admin screen under Robolectric against the Router class, which answers the
 * app's requests and exposes the router's state (admins(), secTrust(), trusted(), answer()). Each
 * test starts main through Host, opens the admin tab, acts on views and main's dialog, and then
 * checks both the screen and the router's own lists. The app reaches the router off the main
 * thread, so every check polls with Host.runUntil rather than asserting at once. row() finds a
 * list row by the MAC its TextView shows, and adminField reads the router's admin entries
 * directly, bypassing the app.
 */
package calretro.kisslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Router;

/** The Admins tab: the router's admin list, adding and deleting admins, their push settings. */
@RunWith(RobolectricTestRunner.class)
public class Fragment_admin_settingTest {
    /**
     * A MAC the add page's device spinner is expected to offer; fillAddPage selects it only if the
     * spinner lists it, and otherwise leaves the spinner's current selection.
     */
    private static final String LAPTOP = "3c:a0:67:11:22:33";

    @Test
    public void listShowsTheRoutersAdminsAndMarksThisPhone() {
        main activity = openAdminsTab();
        assertTrue(Host.waitForText(activity, Router.PHONE_MAC, 30000));
        assertTrue(Host.screenText(activity).contains("Administrator"));
        // the phone's own entry carries this phone's uuid (Update_Adminlist)
        assertTrue(Host.runUntil(uuidMarked(), 30000));
    }

    @Test
    public void addsATrustedDeviceAsAdmin() {
        main activity = openAdminsTab();
        openAddPage(activity);
        fillAddPage(activity, LAPTOP, "laptop_admin");
        Host.click(activity, R.id.btnAdminNew);
        // The row shows only after the app reloads the list; the router's own list is then
        // checked, so a row drawn by the app alone would not pass.
        assertTrue(waitForRow(activity, LAPTOP));
        assertTrue(Router.admins().contains(LAPTOP));
        assertTrue(Host.screenText(activity).contains("laptop_admin"));
        // the new admin's device is put in the router's app trust list too
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Router.secTrust().contains(LAPTOP);
            }
        }, 10000));
    }

    @Test
    public void addRefusesTheNameAdministrator() {
        main activity = openAdminsTab();
        openAddPage(activity);
        fillAddPage(activity, LAPTOP, "Administrator");
        Host.click(activity, R.id.btnAdminNew);
        // The refusal text must appear and no request may reach the router, so the laptop stays
        // out of the router's admin list.
        assertTrue(Host.waitForText(activity, R.string.fragment_presentation1_guanliyuanbunengshiAdministrator, 30000));
        assertFalse(Router.admins().contains(LAPTOP));
    }

    @Test
    public void deletesAnAdminButNotThisPhone() {
        final main activity = Host.startMainPastTheOffer();
        // another admin's phone made the laptop an admin
        Router.answer("id=" + Router.PHONE_MAC + "&opttype=adminlist&opt=add&list=" + LAPTOP
                + "&username=laptop&time=2024-1-1&uuid=null");
        // The add request above goes straight to the router before the tab opens, so the list the
        // app loads already holds two admins.
        Host.click(activity, R.id.admin_setting);
        assertTrue(waitForRow(activity, LAPTOP));

        // A long press on this phone's own row must only show the refusal; confirming that dialog
        // must leave the phone in the router's list.
        longPress(activity, Router.PHONE_MAC);
        assertTrue(Host.waitForText(activity, R.string.activity_main_wufashanchuzijideshouji, 30000));
        Host.answerDialog(activity, true);
        assertTrue(Router.admins().contains(Router.PHONE_MAC));

        longPress(activity, LAPTOP);
        assertTrue(Host.waitForText(activity, R.string.activity_main_querenshanchuwenhao, 30000));
        Host.answerDialog(activity, true);
        // Removal is polled on the router first, then on the list, which redraws only after the
        // app reloads it; the phone's row must still be there.
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !Router.admins().contains(LAPTOP);
            }
        }, 30000));
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return row(activity, LAPTOP) == null && row(activity, Router.PHONE_MAC) != null;
            }
        }, 30000));
    }

    @Test
    public void turnsAnAdminsTrustPushOff() {
        main activity = Host.startMainPastTheOffer();
        // The detail page below reads this entry, so the test waits until the router's entry for
        // this phone carries the phone's uuid.
        assertTrue(Host.runUntil(uuidMarked(), 30000));
        Host.click(activity, R.id.admin_setting);
        assertTrue(waitForRow(activity, Router.PHONE_MAC));
        // A plain click on the row's swipe layout opens the admin's detail page; a long click is
        // the delete path.
        row(activity, Router.PHONE_MAC).findViewById(R.id.item_client_swipe_ll).performClick();
        final CheckBox trust = (CheckBox) waitForView(activity, R.id.admin_config_detail_trust_sw);
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return trust.isChecked();
            }
        }, 30000));
        // The switch mirrors the router's trust_push field: "1" shows it checked, and after
        // turning it off the field reads "0".
        assertEquals("1", adminField(Router.PHONE_MAC, "trust_push"));

        // Turning the switch off asks for confirmation first; the router's field is read only
        // after the positive answer and the success text.
        Host.click(activity, R.id.admin_config_detail_trust_sw);
        assertTrue(Host.waitForText(activity,
                R.string.activity_admin_detailguanbihougaiguanliyuanjiangbuhuishoudaorenzhengtuisongxinxishifojixu, 30000));
        Host.answerDialog(activity, true);
        assertTrue(Host.waitForText(activity, R.string.activity_admin_detailgenxinchenggong, 30000));
        assertEquals("0", adminField(Router.PHONE_MAC, "trust_push"));
        assertFalse(trust.isChecked());
    }

    @Test
    public void aPhoneNoLongerAdminIsToldSo() {
        main activity = openAdminsTab();
        openAddPage(activity);
        // meanwhile the router's admin list lost this phone
        Router.reset(false);
        fillAddPage(activity, LAPTOP, "laptop_admin");
        Host.click(activity, R.id.btnAdminNew);
        assertTrue(Host.waitForText(activity, R.string.fragment_routesetting_ninbushiluyouqideguanliyuanwufajinxingchaozuo, 30000));
        assertTrue(Router.admins().isEmpty());
    }

    private static main openAdminsTab() {
        main activity = Host.startMainPastTheOffer();
        Host.click(activity, R.id.admin_setting);
        // The screen text is the assertion's message, so a failed wait shows what the tab
        // displayed instead.
        assertTrue(Host.screenText(activity), waitForRow(activity, Router.PHONE_MAC));
        return activity;
    }

    private static void openAddPage(main activity) {
        Host.click(activity, R.id.admin_add_btn);
        final Spinner devices = (Spinner) waitForView(activity, R.id.add_admin_spinner_select);
        // The count match is taken as the sign that the app has loaded the trust list; only the
        // sizes are compared, not the entries.
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return devices.getCount() == Router.trusted().size();
            }
        }, 30000));
    }

    private static void fillAddPage(main activity, String mac, String name) {
        Spinner devices = (Spinner) activity.findViewById(R.id.add_admin_spinner_select);
        // Every matching position is selected in turn, so the last match wins; with no match the
        // selection is left unchanged.
        for (int i = 0; i < devices.getCount(); i++) {
            if (mac.equals(devices.getItemAtPosition(i))) {
                devices.setSelection(i);
            }
        }
        Host.type(activity, R.id.add_admin_username, name);
    }

    private static View waitForView(final main activity, final int id) {
        // The page is added asynchronously, so the id is polled; a failed wait fails the
        // assertion, so the view returned is never null.
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(id) != null;
            }
        }, 30000));
        return activity.findViewById(id);
    }

    /** The admin list's row showing this MAC, or null. */
    private static View row(main activity, String mac) {
        // Null while the list is not in the window; only rows currently laid out as children are
        // searched, not every adapter item.
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.admin_swipelistview);
        if (rows == null) {
            return null;
        }
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView shown = (TextView) rows.getChildAt(i).findViewById(R.id.item_client_swipe_mac_tv);
            if (shown != null && mac.equals(shown.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean waitForRow(final main activity, final String mac) {
        return Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return row(activity, mac) != null;
            }
        }, 30000);
    }

    private static void longPress(main activity, String mac) {
        // Throws NullPointerException if no row shows this MAC, so callers wait for the row first.
        row(activity, mac).findViewById(R.id.item_client_swipe_ll).performLongClick();
    }

    private static Callable<Boolean> uuidMarked() {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // adminField wraps JSON failures in AssertionError, an Error that runUntil does
                // not catch, so a bad reply fails the test at once; a missing entry gives null and
                // the poll keeps going.
                return Host.PHONE_UUID.equals(adminField(Router.PHONE_MAC, "uuid"));
            }
        };
    }

    /** A field of the router's admin entry for this MAC, as the router lists it. */
    private static String adminField(String mac, String key) {
        try {
            // The reply's data.admin is itself a JSON string holding an array, hence the second
            // parse; null is returned when no entry has this MAC.
            JSONObject reply = new JSONObject(Router.answer("id=" + Router.PHONE_MAC + "&opttype=adminlist"));
            JSONArray admins = new JSONArray(reply.getJSONObject("data").getString("admin"));
            for (int i = 0; i < admins.length(); i++) {
                if (admins.getJSONObject(i).getString("mac").equals(mac)) {
                    return admins.getJSONObject(i).getString(key);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return null;
    }
}
