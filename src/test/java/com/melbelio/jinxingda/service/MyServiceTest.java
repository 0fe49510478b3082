package com.melbelio.jinxingda.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jieli.lib.stream.beans.StateInfo;
import com.melbelio.jinxingda.Drones;

import drone.DroneStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    private DroneStandIn drone;
    private ServiceController<MyService> service;

    @Before
    public void setUp() throws Exception {
        drone = new DroneStandIn();
    }

    @After
    public void tearDown() {
        service.destroy();
        Drones.idle(200);
        drone.close();
    }

    private void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyService.class).putExtra("service_command", 1);
        service = Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Returns true once any broadcast the application has sent so far has this action; Robolectric
     * keeps every broadcast, so earlier and repeated ones all count.
     */
    private static boolean broadcast(String action) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void handshakeEndsInThe3950BroadcastAndStreamRepliesAreRelayed() {
        start();
        // The 3950 broadcast ends the handshake; by then the init_ctp_socket_success broadcast
        // must already have been recorded.
        Drones.waitFor("3950", 5000, () -> broadcast("3950"));
        assertTrue(broadcast("com.jieli.stream.player_init_ctp_socket_success"));
        com.jieli.lib.stream.tools.CommandHub.getInstance().sendCommand("1", "0050", "5", "0");
        Drones.waitFor("0050", 5000, () -> broadcast("0050"));
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("0050".equals(intent.getAction())) {
                StateInfo info = (StateInfo) intent.getSerializableExtra("openLiu");
                assertEquals("0050", info.getCmdNumber());
                assertEquals("0", info.getParam()[0]);
                assertEquals("5", info.getParam()[1]);
            }
        }
        service.get().onStartCommand(new Intent().putExtra("service_command", 2), 0, 2);
        Drones.waitFor("quit", 3000, () -> drone.commands().contains("1|0034|1"));
    }

    @Test
    public void wrongAnswerToTheAuthQuerySendsNoBroadcast() {
        drone.setAuthAnswer("someone_else");
        start();
        Drones.waitFor("the auth query", 5000, () -> drone.commands().contains("1|3950|Who_are_you?"));
        // A further 300 ms gives a late 3950 broadcast time to arrive, so the check below would
        // still catch it.
        Drones.idle(300);
        assertTrue(!broadcast("3950"));
        List<String> commands = drone.commands();
        assertEquals("1|0029|0", commands.get(0));
    }
}
