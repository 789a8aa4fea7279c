package com.renbevik.leju.activity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Another user of the service, on a connection of its own: logs in and sends IMCP requests as the
 * app does, so that the app's user has someone to be invited by and to chat with.
 */
public final class Peer {
    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private int txn = 1;
    /** Pushes received while waiting for replies: "type body". */
    final List<String> pushes = new ArrayList<>();

    public Peer(String phone, String password) throws Exception {
        socket = new Socket(InetAddress.getByName("s1.messaging.example"), 2011);
        socket.setSoTimeout(5000);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
        String challenge = request(4, 2, "pn=" + phone + "\n");
        String nonce = challenge.replaceAll("(?s).*nonce=([0-9a-f]+).*", "$1");
        String ver = md5(phone + "@leju:" + nonce + ":" + md5(password));
        request(4, 2, "pn=" + phone + "\nver=" + ver + "\n");
    }

    /** Sends a request and returns "status body" of its reply. */
    public String request(int type, int ptype, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        int id = txn++;
        ByteBuffer bb = ByteBuffer.allocate(14 + b.length);
        bb.putInt(10 + b.length).putShort((short) 0x123).putShort((short) type).putInt(id).put((byte) ptype).put((byte) 0).put(b);
        out.write(bb.array());
        out.flush();
        while (true) {
            String[] frame = read();
            if (frame[0].equals("reply") && frame[2].equals(String.valueOf(id))) {
                return frame[1] + " " + frame[3];
            }
            pushes.add(frame[1] + " " + frame[3]);
        }
    }

    /** A contact of this peer (type 10); returns its contact id. */
    public String addContact(String name, String phone) throws IOException {
        String reply = request(10, 2, "na=" + name + "\npn=" + phone + "\ncid=0\n");
        return reply.replaceAll("(?s).*cnid=(\\d+).*", "$1");
    }

    /** Creates an activity inviting the given contact ids (type 25); returns its aid. */
    String createActivity(String content, String... cnids) throws IOException {
        String json = "{\"ad\":\"-1\",\"aed\":\"-1\",\"al\":\"Park\",\"co\":\"" + content + "\",\"cf\":1,\"ja\":0,\"la\":0,\"p\":0,\"mbs\":[\""
                + String.join("\",\"", cnids) + "\"]}";
        String reply = request(25, 3, json);
        return reply.replaceAll("(?s).*aid=(\\w+).*", "$1");
    }

    /** The body of the next push of this type (earlier ones first), waiting up to 5 s. */
    public String awaitPush(int type) throws IOException {
        for (String p : pushes) {
            if (p.startsWith(type + " ")) {
                pushes.remove(p);
                return p.substring(p.indexOf(' ') + 1);
            }
        }
        while (true) {
            String[] frame = read();
            if (frame[0].equals("push") && frame[1].equals(String.valueOf(type))) {
                return frame[3];
            }
            pushes.add(frame[1] + " " + frame[3]);
        }
    }

    /** Sends a chat message (type 35) to an activity; returns the reply's status. */
    String say(String aid, String text) throws IOException {
        return request(35, 3, "{\"cmid\":\"1\",\"ts\":0,\"co\":\"" + text + "\",\"aid\":\"" + aid + "\",\"ty\":0}");
    }

    public void close() throws IOException {
        socket.close();
    }

    private String[] read() throws IOException {
        int length = in.readInt();
        int marker = in.readUnsignedShort();
        int code = in.readShort();
        int id = in.readInt();
        in.readByte();
        in.readByte();
        byte[] body = new byte[length - 10];
        in.readFully(body);
        return new String[] {marker == 0x124 ? "reply" : "push", String.valueOf(code), String.valueOf(id),
                new String(body, StandardCharsets.UTF_8)};
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
