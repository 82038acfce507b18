package calretro.kisslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Router;

@RunWith(RobolectricTestRunner.class)
public class mainTest {

    @Test
    public void homeTabShowsTheRouterFoundOnTheLan() {
        main activity = Host.startMain();
        assertEquals(Router.IP, workerService.get_router_ip(RuntimeEnvironment.getApplication()));
        assertTrue(Host.waitForText(activity, R.string.fragment_routesetting_yilianjie, 10000));
        String screen = Host.screenText(activity);
        assertTrue(screen, screen.contains(activity.getString(R.string.fragment_routesetting_DHCPmoshi)));
        assertTrue(screen, screen.contains("1.2.3"));
        assertTrue(screen, screen.contains("\n" + Router.trusted().size() + "\n") || screen.contains("\n2\n"));
    }

    @Test
    public void routerTabOpensForTheAdminPhone() {
        main activity = Host.startMain();
        Host.answerDialog(activity, false);
        Host.click(activity, R.id.route_setting);
        assertTrue(Host.waitForText(activity, R.string.fragment_routesetting_WIFIshezhi, 10000));
    }
}
