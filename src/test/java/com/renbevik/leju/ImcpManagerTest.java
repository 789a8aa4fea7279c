/*
 * Drives the ImcpManager singleton against a loopback ServerSocket that plays the server, writing
 * and reading raw frames by hand, and also checks packet encoding and JSON parsing without a
 * connection. Each test gets its own connection: connect starts the executors, connects the
 * manager and accepts its socket, and close halts the manager and stops the executors again, so
 * the next test starts clean. Callbacks and listeners only append strings to a shared queue. The
 * test thread polls that queue with a timeout to wait for what the manager delivered.
 */
package com.renbevik.leju;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renbevik.leju.protocol.json.ApplicationInfo;
import com.renbevik.leju.protocol.json.MessageFactory;
import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.protocol.json.SessionListResponse;
import com.renbevik.leju.protocol.json.StringPayload;
import com.renbevik.leju.protocol.json.VersionInfo;
import com.renbevik.leju.provider.MethodId;
import com.renbevik.leju.provider.task.ProviderTask;
import com.renbevik.leju.provider.task.RequestCallback;

/** The wire format, and requests matched with their replies over a loopback socket. */
@RunWith(RobolectricTestRunner.class)
public class ImcpManagerTest {
    private ServerSocket server;
    private Socket peer;
    private DataInputStream in;
    private DataOutputStream out;
    /**
     * A blocking queue lets the test thread wait, through poll with a timeout, for the strings
     * that the callback and push listener add.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    private final RequestCallback callback = new RequestCallback() {
        @Override
        public void onSuccess(ProviderTask task, Packet reply) {
            events.add("success " + reply.getStatusCode() + " " + reply.getPayload());
        }

        @Override
        public void onFailure(ProviderTask task, Packet reply) {
            events.add("failure " + reply.getStatusCode());
        }

        @Override
        public void onTimeout(ProviderTask task) {
            events.add("timeout");
        }
    };

    @Before
    public void connect() throws Exception {
        // Port 0 lets the system pick a free port, so this socket does not clash with a server on
        // 2011. A backlog of 1 is enough for the single connection.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // The executors start before connect, and accept blocks until the manager's connection
        // arrives.
        ImcpManager.instance.startExecutors();
        ImcpManager.instance.connect("127.0.0.1:" + server.getLocalPort());
        peer = server.accept();
        in = new DataInputStream(peer.getInputStream());
        out = new DataOutputStream(peer.getOutputStream());
    }

    @After
    public void close() throws Exception {
        // The manager is a shared singleton, so it is halted and its executors stopped before the
        // sockets close, leaving it ready for the next test's connect.
        ImcpManager.instance.halt();
        ImcpManager.instance.stopExecutors();
        peer.close();
        server.close();
    }

    /** Reads one frame: {marker, code, txn, ptype} and the body. */
    private int[] readFrame(StringBuilder body) throws Exception {
        // The length counts the 10 header bytes after it plus the body, so length - 10 body bytes
        // follow. The fifth value read is the byte after ptype.
        int length = in.readInt();
        int[] head = {in.readShort(), in.readShort(), in.readInt(), in.readByte(), in.readByte()};
        byte[] bytes = new byte[length - 10];
        in.readFully(bytes);
        body.append(new String(bytes, StandardCharsets.UTF_8));
        return head;
    }

    private void writeFrame(int marker, int code, int txn, int ptype, String body) throws Exception {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Fields are written in the order readFrame reads them, and the byte after ptype is
        // written as 0 here.
        out.writeInt(10 + bytes.length);
        out.writeShort(marker);
        out.writeShort(code);
        out.writeInt(txn);
        out.writeByte(ptype);
        out.writeByte(0);
        out.write(bytes);
        out.flush();
    }

    @Test
    public void packetBytesFollowTheFrameLayout() {
        Packet packet = MessageFactory.requestOpen("1.0.0", "13800000000", null);
        packet.setFlags(7);
        byte[] bytes = packet.toBytes();
        byte[] body = "v=1.0.0\npn=13800000000\n".getBytes(StandardCharsets.UTF_8);
        // The body is 8 + 15 = 23 bytes, so the frame is 37 bytes and the length field holds 33,
        // because the 4-byte length does not count itself.
        assertEquals(14 + body.length, bytes.length);
        java.nio.ByteBuffer head = java.nio.ByteBuffer.wrap(bytes);
        assertEquals(10 + body.length, head.getInt());
        assertEquals(0x123, head.getShort());
        assertEquals(Packet.TYPE_1, head.getShort());
        // The value given to setFlags sits in the same 4-byte field that carries the transaction
        // number in replies.
        assertEquals(7, head.getInt());
        assertEquals(2, head.get());
        head.get();
        byte[] rest = new byte[body.length];
        head.get(rest);
        assertArrayEquals(body, rest);
    }

    @Test
    public void replyIsMatchedByTransactionAndStatus() throws Exception {
        ImcpManager.instance.sendRequest(MessageFactory.keepAlive(), callback);
        ImcpManager.instance.sendRequest(MessageFactory.keepAlive(), callback);
        int[] first = readFrame(new StringBuilder());
        int[] second = readFrame(new StringBuilder());
        assertEquals(0x123, first[0]);
        assertEquals(Packet.TYPE_5, first[1]);
        assertTrue(first[2] != second[2]);

        // answered out of order: each reply reaches the request with its transaction number
        writeFrame(0x124, 404, second[2], 0, "");
        // Replies carry marker 0x124. Status 404 ends in onFailure, while the 201 below reaches
        // onSuccess with its type-1 body "ok".
        assertEquals("failure 404", events.poll(5, TimeUnit.SECONDS));
        writeFrame(0x124, 201, first[2], 1, "ok");
        assertEquals("success 201 ok", events.poll(5, TimeUnit.SECONDS));
        // a second reply to a finished request is dropped
        writeFrame(0x124, 200, first[2], 0, "");
        // A null here means nothing reached the callback within 500 ms.
        assertEquals(null, events.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void replyLackingAFieldKeepsTheOthers() {
        // A list reply with only "ra" gives an empty share list, and version info with just "v"
        // and "i" still yields its "i" text.
        assertEquals(0, new SessionListResponse("{\"ra\":0}").getShares().size());
        assertEquals("更快", new VersionInfo("{\"v\":\"2.0\",\"i\":\"更快\"}").getInfo());
        String activity = "{\"aid\":\"a1\",\"org\":\"u1\",\"inv\":\"u1\",\"ts\":1,\"v\":\"Wang\","
                + "\"ad\":\"10\",\"aed\":\"20\",\"cf\":1,\"hl\":0,\"hj\":1,\"hr\":0,\"ja\":2,\"ra\":0,\"lt\":0,\"p\":1,\"t\":\"Picnic\"}";
        assertEquals("Picnic", new ApplicationInfo(activity).getActivity().getRemark());
    }

    @Test
    public void noReplyTimesOut() throws Exception {
        // Nothing answers, so once the TYPE_6 frame has gone out, the callback's onTimeout is
        // expected within 5 seconds.
        ImcpManager.instance.sendDelayedRequest(MessageFactory.unregister(), callback, 300);
        assertEquals(Packet.TYPE_6, readFrame(new StringBuilder())[1]);
        assertEquals("timeout", events.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void pushReachesItsListener() throws Exception {
        ImcpManager.instance.addListener(new MethodId(Packet.TYPE_37), (provider, packet) ->
                events.add("push " + packet.isOfflineReceive() + " " + ((StringPayload) packet.getPayload()).getValue()));
        // Marker 0x123 sent by the peer is an unrequested packet. The value 0x40000000 in the
        // transaction field comes out as isOfflineReceive true, and ptype 1 as a StringPayload.
        writeFrame(0x123, Packet.TYPE_37, 0x40000000, 1, "hello");
        assertEquals("push true hello", events.poll(5, TimeUnit.SECONDS));
    }
}
