/*
 * Drives the large-class screen through each way of leaving it and through losing its classroom
 * connection, checking what the teacher's client is told, which toast shows and whether the screen
 * finishes. The reconnect tests point the stored RTM gateway at a local Link, so cutting the Link
 * drops the app's connection while the classroom server keeps running. SP's port then shows
 * whether the address was kept (the Link's port) or replaced by the one fetched again (the
 * classroom's port).
 */
package com.lorvenor.live;

import static com.lorvenor.testing.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.base.SP;
import com.lorvenor.beidou_android.bean.response.RtmGateWayDataIpModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.Closeable;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.Backend;

/** Job 6: leaving by the back key, the class end and a kick-out, and a lost connection. */
public class PublicLeaveTest extends PublicTest {

    @Test
    public void backAsksAndOnConfirmLogsOutAndCloses() throws Exception {
        join();
        // Waits for the count that includes this user, so the later drop to one can only come from
        // this user leaving.
        gets(teacher, "CID_User_Count_Ntf", j -> j.get("userCount").getAsInt() == 2);
        screen.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.back_classroom), ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        // Confirming with the dialog's sure button is what logs out; the count of one and the
        // finishing screen follow from it.
        ask.findViewById(R.id.tv_sure).performClick();
        gets(teacher, "CID_User_Count_Ntf", j -> j.get("userCount").getAsInt() == 1);
        waitUntil(screen::isFinishing);
    }

    @Test
    public void theClassEndAndAKickOutCloseTheScreenWithTheirToasts() throws Exception {
        join();
        teacher.send("CID_C_End_Req", "{}");
        waitUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.class_finish), toast());
        closeScreen();

        join();
        teacher.send("CID_Remote_Logout_Req", "{\"targetUser\":\"" + me + "\"}");
        waitUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.tip_kick_out), toast());
    }

    @Test
    public void aLostConnectionShowsTheDialogWhoseConnectFetchesTheAddressAgain() throws Exception {
        try (Link link = new Link(classroom.host(), classroom.port())) {
            Intent intent = classBegins();
            // Points the stored gateway at the Link on loopback, so the socket service connects
            // through it and not straight to the classroom.
            SP.INSTANCE.setRtm(new RtmGateWayDataIpModel("127.0.0.1", link.server.getLocalPort()));
            build(intent).setup();
            waitUntil(() -> screen.teacherInfo != null && !text(R.id.tv_online_num).isEmpty());   // in class: the snapshot answered
            link.cut();   // the way to the server is gone: the service tries again, then gives up
            waitLong(() -> screen.disconnectDialog != null && screen.disconnectDialog.isShow());
            View buttons = screen.disconnectDialog.findViewById(R.id.ll_disconnect_buttons);
            // The connect button is pressed only once the dialog's buttons are visible, so this is
            // awaited apart from the dialog itself.
            waitLong(() -> buttons.getVisibility() == View.VISIBLE);

            // the address refused: the service tries the old one again
            String token = SP.INSTANCE.getToken();
            // With an unusable token the address fetch is refused, so this click must end in
            // class_offline and leave the stored gateway at the Link's port.
            SP.INSTANCE.setToken("expired");
            screen.disconnectDialog.findViewById(R.id.btn_disconnect_connect).performClick();
            waitUntil(() -> screen.getString(R.string.class_offline).equals(toast()));
            SP.INSTANCE.setToken(token);
            assertEquals(link.server.getLocalPort(), SP.INSTANCE.getRtm().getPort());
            waitLong(() -> buttons.getVisibility() == View.VISIBLE);

            int played = players.size();
            screen.disconnectDialog.findViewById(R.id.btn_disconnect_connect).performClick();
            waitUntil(() -> !screen.disconnectDialog.isShow());
            // The fetch succeeded this time and replaced the gateway with the classroom's port, so
            // the service connects directly and the teacher counts two again.
            assertEquals(classroom.port(), SP.INSTANCE.getRtm().getPort());
            gets(teacher, "CID_User_Count_Ntf", j -> j.get("userCount").getAsInt() == 2);
            waitUntil(() -> players.size() == played + 1);   // and the stream address is fetched again
        }
    }

    @Test
    public void aServerErrorWhenReconnectingSaysTheClassIsOfflineAndKeepsTheAddress() throws Exception {
        try (Link link = new Link(classroom.host(), classroom.port())) {
            // Cut before the screen starts, the port is held bound but not listening, so every
            // connect attempt is refused from the first.
            link.cut();   // no server there from the start
            Intent intent = classBegins();
            SP.INSTANCE.setRtm(new RtmGateWayDataIpModel("127.0.0.1", link.server.getLocalPort()));
            build(intent).setup();
            waitLong(() -> screen.disconnectDialog != null && screen.disconnectDialog.findViewById(R.id.ll_disconnect_buttons).isShown());
            backend.route("GET", "class/" + classId + "/rtm", r -> new Backend.Reply(503, "text/plain", new byte[0]));
            screen.disconnectDialog.findViewById(R.id.btn_disconnect_connect).performClick();
            waitUntil(() -> screen.getString(R.string.class_offline).equals(toast()));
            assertEquals(link.server.getLocalPort(), SP.INSTANCE.getRtm().getPort());
        }
    }

    /** A way to the classroom server that the test can cut: it forwards both ways until cut. */
    private static class Link implements Closeable {
        /**
         * Loopback listener on a port the system picks (0), with a backlog of 50.
         */
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        /**
         * Both ends of every forwarded connection, for cut and close to shut; copy-on-write
         * because the accept thread adds while they iterate.
         */
        final List<Socket> sockets = new CopyOnWriteArrayList<>();
        /** Holds the port once cut (bound, not listening), so that it refuses and no other server takes it. */
        Socket hold = new Socket();

        /**
         * One daemon thread accepts app connections; for each it connects to host:port and starts
         * a daemon pipe per direction. The loop ends on the first IOException, which comes once
         * server is closed or if connecting to host:port fails.
         */
        Link(String host, int port) throws IOException {
            daemon(() -> {
                try {
                    while (true) {
                        Socket app = server.accept(), up = new Socket(host, port);
                        sockets.add(app);
                        sockets.add(up);
                        daemon(() -> pipe(app, up));
                        daemon(() -> pipe(up, app));
                    }
                } catch (IOException ignored) {
                }
            });
        }

        /**
         * Closes the listener and all forwarded sockets, then binds hold to the same address
         * without listening. Each BindException closes that attempt and waits 20 ms; the 201st
         * failure, after about 4 seconds, is rethrown.
         */
        void cut() throws IOException, InterruptedException {
            close(server);
            for (Socket s : sockets) close(s);
            for (int tries = 0; !hold.isBound(); tries++) {   // free once the app has closed its end
                try {
                    hold = new Socket();
                    hold.setReuseAddress(true);
                    hold.bind(server.getLocalSocketAddress());
                } catch (BindException e) {
                    close(hold);
                    if (tries == 200) throw e;
                    Thread.sleep(20);
                }
            }
        }

        /**
         * Copies until end of stream or an error, then closes both sockets, so the pipe running
         * the other way also stops.
         */
        private static void pipe(Socket from, Socket to) {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException ignored) {
            }
            close(from);
            close(to);
        }

        private static void daemon(Runnable r) {
            Thread t = new Thread(r);
            t.setDaemon(true);
            t.start();
        }

        private static void close(Closeable c) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void close() {
            close(server);
            for (Socket s : sockets) close(s);
            close(hold);
        }
    }
}
