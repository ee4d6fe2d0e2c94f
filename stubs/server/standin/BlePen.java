/*
 * Stands in for the reading pen as a BLE device during Wi-Fi setup, in range of the FastBle replacement's radio
 * (GATT service ae80). It reads the configuration frame written to ae81 ("4A 4C 00 LEN 10 01 {json} CK_hi CK_lo
 * FF"), checks it and answers {"status":N} in a frame of that form on ae82 (0 ok, 1 bad frame, 2 bad checksum,
 * 3 bad JSON); once configured, 0x01 on ae83 gets "mac"+6 bytes on ae84, 0x02 gets "seq"+its serial number.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.clj.fastble.BleManager;
import com.lanrevik.sp.utils.Auth;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class BlePen implements BleManager.Peripheral {

    private static final String SVC = uuid("ae80");
    private final String mac;
    private final String seq;
    private final Set<String> subscribed = new HashSet<>();
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private BleManager.Link link;
    private String ssid;
    private String pass;

    private BlePen(String mac, String seq) {
        this.mac = mac;
        this.seq = seq;
    }

    /** Puts a pen with this mac ("aa:bb:cc:dd:ee:ff") and serial number (seq) in range of the radio. */
    public static BlePen inRange(String mac, String seq) {
        BlePen pen = new BlePen(mac, seq);
        BleManager.inRange(pen);
        return pen;
    }

    /** The Wi-Fi name the last good frame carried, null before. */
    public String getSsid() {
        return ssid;
    }

    public String getPass() {
        return pass;
    }

    private static String uuid(String shortId) {
        return "0000" + shortId + "-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String getName() {
        return "pen-" + seq;
    }

    @Override
    public String getMac() {
        return mac.toUpperCase(Locale.US);
    }

    @Override
    public boolean connect(BleManager.Link link) {
        this.link = link;
        subscribed.clear();
        frame.reset();
        ssid = null;
        pass = null;
        return true;
    }

    @Override
    public void disconnect() {
        link = null;
    }

    @Override
    public boolean subscribe(String service, String characteristic) {
        boolean ok = SVC.equals(service) && Arrays.asList(uuid("ae82"), uuid("ae84"), uuid("ae85")).contains(characteristic);
        if (ok) {
            subscribed.add(characteristic);
        }
        return ok;
    }

    @Override
    public boolean write(String service, String characteristic, byte[] packet) {
        if (SVC.equals(service) && uuid("ae81").equals(characteristic)) {
            frame.write(packet, 0, packet.length);
            byte[] f = frame.toByteArray();
            if (f.length >= 4 && f.length >= (f[3] & 0xFF) + 7) {
                frame.reset();
                int status = check(f);
                send("ae82", frame("{\"status\":" + status + "}"));
            }
            return true;
        }
        if (!SVC.equals(service) || !uuid("ae83").equals(characteristic)) {
            return false;
        }
        if (ssid != null && packet.length == 1 && packet[0] == 0x01) {
            byte[] raw = new byte[9];
            System.arraycopy("mac".getBytes(StandardCharsets.US_ASCII), 0, raw, 0, 3);
            String[] parts = mac.split(":");
            for (int i = 0; i < 6; i++) {
                raw[3 + i] = (byte) Integer.parseInt(parts[i], 16);
            }
            send("ae84", raw);
        } else if (ssid != null && packet.length == 1 && packet[0] == 0x02) {
            send("ae84", ("seq" + seq).getBytes(StandardCharsets.US_ASCII));
        }
        return true;
    }

    private int check(byte[] f) {
        int n = f.length;
        if (f[0] != 0x4A || f[1] != 0x4C || f[2] != 0 || f[4] != 0x10 || f[5] != 0x01 || f[n - 1] != (byte) 0xFF) {
            return 1;
        }
        int ck = ((f[n - 3] & 0xFF) << 8) | (f[n - 2] & 0xFF);
        if (ck != (Auth.get(Arrays.copyOf(f, n - 3)) & 0xFFFF)) {
            return 2;
        }
        try {
            JSONObject json = JSON.parseObject(new String(f, 6, n - 9, StandardCharsets.UTF_8));
            if (json.getString("ssid") == null || json.getString("pass") == null) {
                return 3;
            }
            ssid = json.getString("ssid");
            pass = json.getString("pass");
            return 0;
        } catch (RuntimeException e) {
            return 3;
        }
    }

    private static byte[] frame(String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        byte[] f = new byte[body.length + 9];
        f[0] = 0x4A;
        f[1] = 0x4C;
        f[3] = (byte) (body.length + 2);
        f[4] = 0x10;
        f[5] = 0x01;
        System.arraycopy(body, 0, f, 6, body.length);
        int ck = Auth.get(Arrays.copyOf(f, body.length + 6));
        f[f.length - 3] = (byte) (ck >> 8);
        f[f.length - 2] = (byte) ck;
        f[f.length - 1] = (byte) 0xFF;
        return f;
    }

    private void send(String characteristic, byte[] value) {
        if (link != null && subscribed.contains(uuid(characteristic))) {
            for (int i = 0; i < value.length; i += 20) {
                link.notify(SVC, uuid(characteristic), Arrays.copyOfRange(value, i, Math.min(value.length, i + 20)));
            }
        }
    }
}
