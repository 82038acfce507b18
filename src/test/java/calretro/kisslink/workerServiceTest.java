/*
 * Starts workerService with a "Get_Info" intent that carries a ResultReceiver. With no router
 * address known, the reply must be code 100 and a Bundle holding error "no_router_ip" and the
 * action again as "opt".
 */
package calretro.kisslink;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class workerServiceTest {

    @Test
    public void routerActionWithoutWifiAnswersNoRouterIp() throws Exception {
        final BlockingQueue<Object[]> replies = new ArrayBlockingQueue<Object[]>(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), workerService.class);
        intent.setAction("Get_Info");
        // With a null Handler, ResultReceiver calls onReceiveResult on whatever thread sends the
        // reply. The one-slot queue carries the reply over to the test thread.
        intent.putExtra("receiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                replies.add(new Object[] {resultCode, resultData});
            }
        });
        Robolectric.buildService(workerService.class, intent).create().startCommand(0, 1);

        // poll gives null after 10 s without a reply, and the next line then fails with a
        // NullPointerException.
        Object[] reply = replies.poll(10, TimeUnit.SECONDS);
        assertEquals(100, reply[0]);
        assertEquals("no_router_ip", ((Bundle) reply[1]).getString("error"));
        assertEquals("Get_Info", ((Bundle) reply[1]).getString("opt"));
    }
}
