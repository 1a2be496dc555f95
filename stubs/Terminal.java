// Stand-in for the card payment terminal: the device is not rebuilt here. It speaks the frames
// that the library reads and writes (see the README), from its own state: settings, totals since
// the last reconciliation, a STAN that counts up and the last transaction's reply.
//
//   java stubs/Terminal.java tcp <port>       listens on 127.0.0.1:<port>
//   java stubs/Terminal.java serial <path>    the terminal end of a socat pty pair
//
// For every request it writes a lone 06 (ACK), then, after a short pause, each frame in its own
// write: 01 | length (2 bytes) | FF 01 type TLVs | LRC (XOR of the length and body bytes).

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Each TCP connection gets its own thread running serve, while serial mode runs one serve loop on
 * the path, and every serve shares this one object. serve skips bytes until 01, reads the two-byte
 * length and that many body bytes, drops the LRC unchecked, then runs handle under the fair lock,
 * so settings, the STAN, lastReply and the approved list change for one request at a time across
 * all links. handle picks the reply from the body's third byte. sale records each approved entry
 * under its type, or under 1 when the request carries tag 36, and keeps its frame for the repeat
 * request. reconciliation sums the entries by that index, and handle empties the list afterwards.
 */
public class Terminal {

    static final int REPEAT = 0x09;          // request "9!" (txnType -2)
    static final int RECONCILIATION = 0x05;  // request "5;<value>!" (txnType -3)
    static final long MAX_AMOUNT = 500000;   // halalas: above 5000.00 a sale is declined with 77
    static final long PAUSE = 60;

    static final String TERMINAL_ID = "20240017";
    static final String MERCHANT_ID = "800150400566001";
    // merchant fields: English as ASCII, Arabic as bytes of the terminal's code page (visual order)
    static final byte[][] MERCHANT = {
            ascii("GALNEVEX STORE"), {(byte) 0xCE, (byte) 0xE0, (byte) 0xA9},
            ascii("KING FAHD ROAD"), {(byte) 0xD3, (byte) 0x9F, (byte) 0xE6, (byte) 0xCE, (byte) 0xDC, (byte) 0xC4},
            ascii("RIYADH 12221"), {(byte) 0x81, (byte) 0x82, (byte) 0x82, (byte) 0x82, (byte) 0x81}};
    static final Map<Integer, String> TYPE_NAMES = new LinkedHashMap<>();
    static {
        TYPE_NAMES.put(0x00, "PURCHASE");
        TYPE_NAMES.put(0x02, "REFUND");
        TYPE_NAMES.put(0x03, "REVERSAL");
        TYPE_NAMES.put(0x0C, "AUTHORIZATION");
        TYPE_NAMES.put(0x0D, "PURCHASE ADVICE");
        TYPE_NAMES.put(0x0E, "CASH ADVANCE");
        TYPE_NAMES.put(0x0F, "PRE-AUTH VOID");
    }

    final ReentrantLock lock = new ReentrantLock(true);
    String settings = "116";                     // ECR on, printer on, speed code 6
    int stan = 0;
    byte[] lastReply;
    final List<long[]> approved = new ArrayList<>(); // {type, amount, naqd} since the last reconciliation

    public static void main(String[] args) throws Exception {
        Terminal terminal = new Terminal();
        if ("serial".equals(args[0])) {
            System.out.println("terminal on " + args[1]);
            terminal.serve(new FileInputStream(args[1]), new FileOutputStream(args[1]));
            return;
        }
        ServerSocket server = new ServerSocket(Integer.parseInt(args[1]), 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("terminal on 127.0.0.1:" + server.getLocalPort());
        while (true) {
            Socket socket = server.accept();
            socket.setTcpNoDelay(true);
            System.out.println("connection opened " + socket.getPort());
            new Thread(() -> {
                try {
                    terminal.serve(socket.getInputStream(), socket.getOutputStream());
                } catch (IOException e) {
                    // the host went away
                }
                System.out.println("connection closed " + socket.getPort());
            }).start();
        }
    }

    void serve(InputStream input, OutputStream output) throws IOException {
        DataInputStream in = new DataInputStream(input);
        try {
            while (true) {
                if (in.readUnsignedByte() != 0x01) {
                    continue;
                }
                byte[] body = new byte[in.readUnsignedShort()];
                in.readFully(body);
                in.readUnsignedByte(); // LRC
                lock.lock();   // one terminal: one request at a time, in the order they came
                try {
                    handle(body, output);
                } finally {
                    lock.unlock();
                }
            }
        } catch (EOFException e) {
            // link closed
        }
    }

    void handle(byte[] body, OutputStream out) throws IOException {
        int type = body.length > 2 ? body[2] & 0xFF : -1;
        Map<Integer, byte[]> tlv = parseTlv(body);
        System.out.println("request type " + String.format("%02X", type) + " " + hex(body));
        out.write(0x06); // the ACK goes out at once
        out.flush();
        if (type == 0x04) {
            send(out, frame(0x04, tlv(0x85, ascii("00"))));
            send(out, status(0x39)); // back to the idle screen
        } else if (type == 0x07) {
            send(out, frame(0x07, tlv(0x83, ascii(TERMINAL_ID))));
        } else if (type == 0x0A) {
            send(out, frame(0x0A, tlv(0x91, merchantFields())));
        } else if (type == 0x06 && tlv.containsKey(0x0D)) {
            settings = new String(tlv.get(0x0D), StandardCharsets.US_ASCII);
        } else if (type == 0x06) {
            send(out, frame(0x06, tlv(0x0D, ascii(settings)))); // last TLV: the host reads to the end
        } else if (TYPE_NAMES.containsKey(type)) {
            sale(type, tlv, out);
        } else if (type == REPEAT) {
            send(out, lastReply != null ? lastReply : status(0x66));
        } else if (type == RECONCILIATION) {
            send(out, status(0x64));
            send(out, reconciliation());
            approved.clear();
        } else {
            send(out, status(0x66));
        }
        pause(); // a late status reaches the host before the next request's ACK
    }

    void sale(int type, Map<Integer, byte[]> tlv, OutputStream out) throws IOException {
        send(out, status(0x41)); // swipe or insert
        send(out, status(0x43)); // PIN entry
        long amount = bcd(tlv.get(0x04));
        long naqd = bcd(tlv.get(0x36));
        String name = tlv.containsKey(0x36) ? "PURCHASE WITH NAQD" : TYPE_NAMES.get(type);
        if (type == 0x03) {
            int last = approved.size() - 1;
            while (last >= 0 && approved.get(last)[0] == 0x03) {
                last--;
            }
            if (last < 0) {
                send(out, status(0x81)); // no transaction to reverse
                return;
            }
            amount = approved.remove(last)[1];
        } else if (amount + naqd > MAX_AMOUNT) {
            send(out, status(0x77));
            return;
        }
        approved.add(new long[] {tlv.containsKey(0x36) ? 1 : type, amount, naqd});
        stan++;
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String stanText = String.format("%06d", stan);
        ByteArrayOutputStream tags = new ByteArrayOutputStream();
        tags.write(tlv(0x02, ascii("588845******" + String.format("%04d", 1000 + stan % 9000))));
        tags.write(tlv(0x04, bcdBytes(amount)));
        if (tlv.containsKey(0x36)) {
            tags.write(tlv(0x36, bcdBytes(naqd)));
        }
        tags.write(tlv(0x0B, ascii(stanText)));
        tags.write(tlv(0x0C, ascii(now)));
        tags.write(tlv(0x0E, new byte[] {0x28, 0x12}));
        tags.write(tlv(0x25, ascii("635100" + stanText)));
        tags.write(tlv(0x26, ascii(String.format("%06d", (stan * 7919) % 1000000))));
        tags.write(tlv(0x27, ascii("000")));
        tags.write(tlv(0x29, ascii(TERMINAL_ID)));
        tags.write(tlv(0x82, ascii("P1")));
        tags.write(tlv(0x2A, ascii(MERCHANT_ID)));
        tags.write(tlv(0x81, tlv.containsKey(0x81) ? tlv.get(0x81) : new byte[0]));
        tags.write(tlv(0x87, ascii("0001")));
        tags.write(tlv(0x88, ascii("5411")));
        tags.write(tlv(0x89, ascii(now + "|" + now)));
        tags.write(tlv(0x90, ascii("mada|DIPPED|A0000002281010|0000008000|E800|ARQC|PIN|3F2A9C11D04B7E65|CARDHOLDER PIN VERIFIED")));
        tags.write(tlv(0x30, ascii(name)));
        tags.write(tlv(0x91, merchantFields()));
        tags.write(tlv(0x28, "مقبولة|APPROVED".getBytes(StandardCharsets.UTF_8)));
        lastReply = frame(type, tags.toByteArray());
        send(out, lastReply);
    }

    byte[] reconciliation() throws IOException {
        long[] sums = new long[16];   // count and amount per type
        long[] amounts = new long[16];
        long naqd = 0;
        for (long[] txn : approved) {
            sums[(int) txn[0]]++;
            amounts[(int) txn[0]] += txn[1];
            naqd += txn[2];
        }
        long dbCount = sums[0] + sums[1] + sums[0x0D] + sums[0x0E];
        long dbAmount = amounts[0] + amounts[1] + amounts[0x0D] + amounts[0x0E];
        // totals: id, name, DB count, DB amount, CR count, CR amount, naqd, cash advance, auth
        // count, total count, total amount
        String totals = "01,P1,mada," + dbCount + "," + money(dbAmount) + "," + sums[2] + "," + money(amounts[2])
                + "," + money(naqd) + "," + money(amounts[0x0E]) + "," + sums[0x0C] + "," + (dbCount + sums[2])
                + "," + money(dbAmount - amounts[2]);
        // details: id, name, then count and amount of P/OFF, P/ON, purchase with naqd, reversal,
        // refund, completion
        String details = "01,P1,mada,0,0.00," + sums[0] + "," + money(amounts[0]) + "," + sums[1] + ","
                + money(amounts[1]) + "," + sums[3] + "," + money(amounts[3]) + "," + sums[2] + ","
                + money(amounts[2]) + "," + sums[0x0D] + "," + money(amounts[0x0D]);
        stan++;
        String now = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
        ByteArrayOutputStream tags = new ByteArrayOutputStream();
        tags.write(tlv(0x0B, ascii(String.format("%06d", stan))));
        tags.write(tlv(0x27, ascii("500"))); // host totals equal the terminal's
        tags.write(tlv(0x29, ascii(TERMINAL_ID)));
        tags.write(tlv(0x2A, ascii(MERCHANT_ID)));
        tags.write(tlv(0x93, ascii(totals)));
        tags.write(tlv(0x94, ascii(totals)));
        tags.write(tlv(0x95, ascii(details)));
        tags.write(tlv(0x87, ascii("0001")));
        tags.write(tlv(0x88, ascii("5411")));
        tags.write(tlv(0x89, ascii(now + "|" + now)));
        tags.write(tlv(0x91, merchantFields()));
        return frame(RECONCILIATION, tags.toByteArray());
    }

    // version|name En|name Ar|address En|address Ar|address 2 En|address 2 Ar|
    static byte[] merchantFields() {
        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        fields.write('6');
        fields.write('.');
        fields.write('0');
        for (byte[] field : MERCHANT) {
            fields.write('|');
            fields.write(field, 0, field.length);
        }
        fields.write('|');
        return fields.toByteArray();
    }

    static Map<Integer, byte[]> parseTlv(byte[] body) {
        Map<Integer, byte[]> values = new LinkedHashMap<>();
        int i = 3;
        while (i + 2 < body.length && (body[i] & 0xFF) == 0xDF) {
            int tag = body[i + 1] & 0xFF;
            int length = body[i + 2] & 0xFF;
            byte[] value = new byte[Math.min(length, body.length - i - 3)];
            System.arraycopy(body, i + 3, value, 0, value.length);
            values.put(tag, value);
            i += 3 + length;
        }
        return values;
    }

    static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xDF);
        out.write(tag);
        if (value.length > 127) {
            out.write(0x81);
        }
        out.write(value.length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    // short status frame: 01 00 02 FF code LRC
    static byte[] status(int code) {
        return wrap(new byte[] {(byte) 0xFF, (byte) code});
    }

    static byte[] frame(int type, byte[] tags) {
        byte[] body = new byte[tags.length + 3];
        body[0] = (byte) 0xFF;
        body[1] = 0x01;
        body[2] = (byte) type;
        System.arraycopy(tags, 0, body, 3, tags.length);
        return wrap(body);
    }

    static byte[] wrap(byte[] body) {
        byte[] frame = new byte[body.length + 4];
        frame[0] = 0x01;
        frame[1] = (byte) (body.length >> 8);
        frame[2] = (byte) body.length;
        System.arraycopy(body, 0, frame, 3, body.length);
        byte lrc = 0;
        for (int i = 1; i < frame.length - 1; i++) {
            lrc ^= frame[i];
        }
        frame[frame.length - 1] = lrc;
        return frame;
    }

    static void send(OutputStream out, byte[] data) throws IOException {
        pause();
        out.write(data);
        out.flush();
    }

    static void pause() {
        try {
            Thread.sleep(PAUSE);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static long bcd(byte[] value) {
        return value == null ? 0 : Long.parseLong(hex(value).replace(" ", ""));
    }

    static byte[] bcdBytes(long amount) {
        String digits = String.format("%012d", amount);
        byte[] value = new byte[6];
        for (int i = 0; i < 6; i++) {
            value[i] = (byte) Integer.parseInt(digits.substring(i * 2, i * 2 + 2), 16);
        }
        return value;
    }

    static String money(long halalas) {
        return String.format("%d.%02d", halalas / 100, Math.abs(halalas % 100));
    }

    static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    static String hex(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(String.format("%02X ", b));
        }
        return text.toString().trim();
    }
}
