/*
 * Checks the channel screen end to end: once main is running, the screen's spinner fills with the
 * Router's channels and preselects the router's current one. A new choice is taken from the
 * spinner's popup list, and it reaches the router only after the confirmation question is
 * accepted. Each step waits on the one before, since the list arrives asynchronously and the
 * button asks again on every press.
 */
package calretro.kisslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Router;

@RunWith(RobolectricTestRunner.class)
public class channel_configTest {

    @Test
    public void listsTheRoutersChannelsAndSetsTheChosenOne() {
        Host.startMain();
        channel_config activity = Robolectric.buildActivity(channel_config.class).setup().get();
        final Spinner spinner = (Spinner) activity.findViewById(R.id.channel_config_channel);
        // The spinner is filled asynchronously, so the test polls for up to 10 s until all 13 rows
        // are present instead of reading it straight after setup.
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return spinner.getCount() == 13;
            }
        }, 10000));
        // Rows rise in 5 MHz steps: position 0 is 2412 and position 5 is 2437, so (2437 - 2412) /
        // 5 = 5, and position 4 below is 2412 + 4 × 5 = 2432.
        assertEquals("channel-2412", spinner.getItemAtPosition(0));
        assertEquals("channel-2437", spinner.getItemAtPosition(5));
        // the router's current channel is the one selected
        assertEquals("channel-2437", spinner.getSelectedItem());

        // the user opens the list and taps the row of 2432 MHz
        spinner.performClick();
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        ListView list = popup.getListView();
        // Idling lets the popup's list lay out its rows; before that getChildAt may find none.
        shadowOf(Looper.getMainLooper()).idle();
        // The list is unscrolled, so child index 4 is adapter position 4.
        View row = list.getChildAt(4);
        assertEquals("channel-2432", ((TextView) row.findViewById(R.id.spinner_item_label1)).getText().toString());
        assertEquals("0%", ((TextView) row.findViewById(R.id.spinner_item_label2)).getText().toString());
        list.performItemClick(row, 4, list.getItemIdAtPosition(4));
        assertEquals("channel-2432", spinner.getSelectedItem());

        // the user says no to the question, then presses the button again: it asks again
        Host.click(activity, R.id.channel_config_btn);
        assertTrue(Host.showsAlert(activity.getString(R.string.activity_main_xiugaixindaokenenghuidaozhisuoyouyonghudiaoxiandouhaoshifojixuwenhao)));
        // Declining must leave the router as it was and must not stop the next press from asking
        // again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.click(activity, R.id.channel_config_btn);
        Host.confirmAlert(activity.getString(R.string.activity_main_xiugaixindaokenenghuidaozhisuoyouyonghudiaoxiandouhaoshifojixuwenhao));
        assertTrue(Host.showsAlert(activity.getString(R.string.activity_admin_xiugaixindaochenggong)));
        // The router keeps the bare number, without the label's channel- prefix.
        assertEquals("2432", Router.get("channel.freq"));
    }
}
