/*
 * Checks the DNS screen: it shows the router's primary and secondary servers, refuses a malformed
 * address with a warning that leaves the router's setting as it was, and saves a valid pair only
 * after the confirmation question is accepted.
 */
package calretro.kisslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Router;

@RunWith(RobolectricTestRunner.class)
public class dns_configTest {

    @Test
    public void showsTheRoutersDnsAndSavesNewOnesAfterItsChecks() {
        Host.startMain();
        dns_config activity = Robolectric.buildActivity(dns_config.class).setup().get();
        final EditText primary = (EditText) activity.findViewById(R.id.dns_main);
        final EditText secondary = (EditText) activity.findViewById(R.id.dns_bak);
        // The secondary address appearing shows the router's answer has loaded, so the primary
        // field can be read at once.
        assertTrue(Host.waitForText(activity, "198.51.100.53", 10000));
        assertEquals("192.0.2.53", primary.getText().toString());

        // A three-part address fails the IP check, so the router keeps its old primary.
        primary.setText("223.5.5");
        Host.click(activity, R.id.dns_config_btn);
        Host.confirmAlert(activity.getString(R.string.activity_main_qingshuruhefadeIPdizhi));
        assertEquals("192.0.2.53", Router.get("dns.primary"));

        primary.setText("223.5.5.5");
        secondary.setText("223.6.6.6");
        Host.click(activity, R.id.dns_config_btn);
        Host.confirmAlert(activity.getString(R.string.activity_main_shifiquerenxiugaidnsdizhi));
        assertTrue(Host.showsAlert(activity.getString(R.string.activity_main_xiugaihcenggongtanhao)));
        assertEquals("223.5.5.5", Router.get("dns.primary"));
        assertEquals("223.6.6.6", Router.get("dns.secondary"));
    }
}
