/*
 * Exercises the group screen that main opens from its side menu: listing groups with their
 * routers, making a group of a router, taking a router out of its group, renaming a group and
 * refusing bad names, and the tips page. openGroups does the shared setup, optionally putting
 * routers in group GID on the Groups server first, and leaves the screen with its first tip
 * dismissed. The helpers edit, tap, rename and row then act on the ExpandableListView, whose rows
 * appear asynchronously and so are always found by polling.
 */
package calretro.kisslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.AdminList;
import standin.Groups;
import standin.Router;

@RunWith(RobolectricTestRunner.class)
public class groupManageActivityTest {
    /**
     * Group id that openGroups gives to Groups.join and under which renamesAGroup checks the new
     * name.
     */
    private static final String GID = "grp1700000000000_1";

    @Test
    public void showsTheGroupsAndTheirRouters() {
        groupManageActivity g = openGroups(Router.MAC);
        assertTrue(Host.waitForText(g, "Group1", 10000));
        // Both headers are tapped so their routers show; the pattern below then needs each header
        // directly followed by its router on the next line.
        tap(g, "Group1");
        tap(g, "NO GROUP");
        String screen = Host.screenText(g);
        // the offline router too, as main passes every router the admin-list server names (faults.md)
        assertTrue(screen, screen.matches("(?s).*Group1\n" + Router.MAC + "\nNO GROUP\n" + AdminList.OTHER_ROUTER + "\n.*"));
    }

    @Test
    public void makesANewGroupOfARouter() {
        // No routers are grouped first, so both start under NO GROUP.
        groupManageActivity g = openGroups();
        assertTrue(Host.waitForText(g, "NO GROUP", 10000));
        edit(g);
        tap(g, "NO GROUP");
        tap(g, Router.MAC);
        later(g, R.id.textview_add);
        assertTrue(Host.waitForText(g, "Group1", 10000));
        // Only the tapped router goes into the new group; the other router must stay ungrouped.
        assertNotNull(Groups.groupOf(Router.MAC));
        assertNull(Groups.groupOf(AdminList.OTHER_ROUTER));
    }

    @Test
    public void takesARouterOutOfItsGroup() {
        final groupManageActivity g = openGroups(Router.MAC);
        assertTrue(Host.waitForText(g, "Group1", 10000));
        edit(g);
        tap(g, "Group1");
        tap(g, Router.MAC);
        later(g, R.id.textview_del);
        // The header vanishes only once the server has taken the router out, so the screen text is
        // polled for up to 10 s.
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !Host.screenText(g).contains("Group1");
            }
        }, 10000));
        assertNull(Groups.groupOf(Router.MAC));
        assertTrue(Host.screenText(g).contains("NO GROUP"));
    }

    @Test
    public void renamesAGroup() {
        groupManageActivity g = openGroups(Router.MAC);
        assertTrue(Host.waitForText(g, "Group1", 10000));
        edit(g);
        // The rename dialog opens with the group's current name filled in.
        EditText name = rename(g, "Group1");
        assertEquals("Group1", name.getText().toString());
        name.setText("客厅");
        Host.click(g, R.id.dialog_positive_btn);
        assertTrue(Host.waitForText(g, "客厅", 10000));
        assertEquals("客厅", Groups.name(GID));
    }

    @Test
    public void refusesATooLongGroupNameAndOtherCharacters() {
        groupManageActivity g = openGroups(Router.MAC);
        assertTrue(Host.waitForText(g, "Group1", 10000));
        edit(g);
        // Sixteen characters are too many: a toast names the length problem and the dialog is
        // hidden.
        rename(g, "Group1").setText("abcdefghijklmnop");
        Host.click(g, R.id.dialog_positive_btn);
        assertEquals(g.getString(R.string.mingzitaichangle), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, g.findViewById(R.id.zuming_edit_text_dialog).getVisibility());
        // This name fits the length but its hyphen and exclamation mark fail the character check.
        rename(g, "Group1").setText("Home-Net!");
        Host.click(g, R.id.dialog_positive_btn);
        assertEquals(g.getString(R.string.nindemingzizhinengbaokuozimushuzihanzi), ShadowToast.getTextOfLatestToast());
        // After a second of idle time neither refused name has reached the Groups server, and the
        // list still shows the old one.
        Host.idle(1000);
        assertNull(Groups.name(GID));
        assertTrue(Host.screenText(g).contains("Group1"));
    }

    @Test
    public void tipsPageOpensAndGoesBack() {
        groupManageActivity g = openGroups();
        assertTrue(Host.waitForText(g, "NO GROUP", 10000));
        Host.click(g, R.id.imageButton_xiaotishi);
        // The tips page replaces the list in the same activity, so the list view is gone until
        // back is pressed.
        assertTrue(Host.waitForText(g, R.string.shenmeshifenzuguanli, 5000));
        assertTrue(Host.screenText(g).contains(g.getString(R.string.fenzuguanligongnengjieshao)));
        assertNull(g.findViewById(R.id.list));
        Host.click(g, R.id.shop_back);
        assertTrue(Host.waitForText(g, "NO GROUP", 5000));
        assertFalse(Host.screenText(g).contains(g.getString(R.string.shenmeshifenzuguanli)));
    }

    /**
     * main started (the group server holding these routers in group GID), its side menu opened and
     * loaded, its group row tapped: the group screen main starts.
     */
    private static groupManageActivity openGroups(String... grouped) {
        final main m = Host.startMain();
        if (grouped.length > 0) {
            Groups.join(GID, grouped);
        }
        Host.declineTheOffer(m);
        // the home screen shows the router's firmware, 1.2.3 (build 1600: the group row needs more than 1507)
        assertTrue(Host.waitForText(m, "1.2.3", 20000));
        Host.click(m, R.id.switch_ap_btn);
        // main's list for the group row is filled when the admin-list server has answered
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                // group_manage is private to main and read by reflection; 2 entries are the two
                // routers the admin-list server names, this one and the offline one.
                List<?> routers = ReflectionHelpers.getField(m, "group_manage");
                return routers.size() == 2;
            }
        }, 10000));
        Host.click(m, R.id.linearlayout_zuguanli);
        // Robolectric only records the intent main starts; the screen is built from that intent so
        // whatever extras main puts in it reach the group screen.
        Intent intent = shadowOf(m).getNextStartedActivity();
        assertEquals(groupManageActivity.class.getName(), intent.getComponent().getClassName());
        groupManageActivity g = Robolectric.buildActivity(groupManageActivity.class, intent).setup().get();
        // The group screen opens with a first-time tip that must be dismissed before the list is
        // used.
        assertTrue(Host.waitForText(g, R.string.fenzutishi, 5000));
        Host.click(g, R.id.xts_dialog_positive_btn);
        return g;
    }

    /** The edit mode (title's edit text), its first-time tip dismissed. */
    private static void edit(groupManageActivity g) {
        later(g, R.id.textView_guanyu);
        // Edit mode shows the add/delete bar, then its own first-time tip, dismissed below.
        assertEquals(View.VISIBLE, g.findViewById(R.id.l_add_del).getVisibility());
        assertTrue(Host.waitForText(g, R.string.fenzutishi1, 5000));
        Host.click(g, R.id.xts_dialog_positive_btn);
    }

    /** Taps a view after a second of the user's time (the screen ignores taps that follow too closely). */
    private static void later(groupManageActivity g, int id) {
        // Advances the main looper's clock by a second and runs what falls due, with no real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        Host.click(g, id);
    }

    /** Taps the list row (group or router) showing this text. */
    private static void tap(groupManageActivity g, String text) {
        ExpandableListView list = (ExpandableListView) g.findViewById(R.id.list);
        View row = row(g, text);
        // The row's flat position is passed so the tap goes through the list's own click handling
        // for that group or child.
        Host.tapRow(list, row, list.getPositionForView(row));
    }

    /** Taps the rename icon of the group row showing this name; returns the name dialog's field. */
    private static EditText rename(groupManageActivity g, String group) {
        row(g, group).findViewById(R.id.zuming).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, g.findViewById(R.id.zuming_edit_text_dialog).getVisibility());
        return (EditText) g.findViewById(R.id.edittext);
    }

    /** The list row (group or router) showing this text, once the list shows it. */
    private static View row(groupManageActivity g, final String text) {
        final ExpandableListView list = (ExpandableListView) g.findViewById(R.id.list);
        // A one-element array lets the anonymous Callable hand the found row back to this method.
        final View[] found = new View[1];
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < list.getChildCount(); i++) {
                    View row = list.getChildAt(i);
                    // Group rows carry their text in textview_p and router rows in child_text; a
                    // row lacking one of them gives null and is skipped.
                    for (int id : new int[] {R.id.textview_p, R.id.child_text}) {
                        TextView t = (TextView) row.findViewById(id);
                        if (t != null && text.equals(t.getText().toString())) {
                            found[0] = row;
                            return true;
                        }
                    }
                }
                return false;
            }
        }, 5000, 100);
        // runUntil's result is ignored, polling every 100 ms for up to 5 s; this check fails
        // instead and prints the whole screen text.
        if (found[0] == null) {
            throw new AssertionError("no row " + text + " in\n" + Host.screenText(g));
        }
        return found[0];
    }
}
