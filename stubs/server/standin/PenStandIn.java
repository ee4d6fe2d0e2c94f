/*
 * Stands in for the reading pens on MQTT: one client for all pens, answering the commands on pen/{id}/cmd on
 * pen/{id}/msg as the app's parsers read them (forms: see MQTTService). Each pen keeps its state: battery, Wi-Fi,
 * volume, child lock, its folders' files (names Base64: "*" + UTF-16LE if non-ASCII, else UTF-8), what plays and
 * how, firmware version and downloaded books (fetched over HTTP, using up storage).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PenStandIn implements MqttCallback {
    private static final String ROOT = "storage/sd0/C/";
    private static final Map<String, Pen> PENS = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final MqttClient client;
    private final String listenUrl;

    /** One pen's state. */
    public static class Pen {
        public int battery = 86;
        public String ssid = "Home-WiFi";
        public int vol = 50;
        public int lock;
        public int play;
        public int mode = 3;
        public String folder = "CHILD/";
        public int index;
        public int stotal = 8192;
        public int sfree = 6144;
        public String firmware = "v1.0";
        public final List<String> books = new ArrayList<>();
        public final Map<String, List<String>> files = new LinkedHashMap<>();

        Pen() {
            files.put("CHILD/", names("小星星.mp3", "两只老虎.mp3", "ABC.mp3"));
            files.put("STORY/", names("龟兔赛跑.mp3", "小红帽.mp3"));
            files.put("CHINESE/", names("三字经.mp3", "弟子规.mp3"));
        }
    }

    /**
     * Puts the pens known now online at the broker; later ones go online through online(id).
     * listenUrl is the audio a remote listen returns.
     */
    public PenStandIn(String broker, Collection<String> penIds, String listenUrl) throws MqttException {
        this.listenUrl = listenUrl;
        client = new MqttClient(broker, "pens-" + System.nanoTime(), new MemoryPersistence());
        client.setCallback(this);
        client.connect();
        client.subscribe("pen/+/cmd", 1);
        penIds.forEach(this::online);
    }

    /** A pen comes online: it publishes its status, retained. */
    public void online(String id) {
        executor.execute(() -> {
            try {
                PENS.put(id, new Pen());
                status(id);
            } catch (MqttException e) {
                System.out.println("pen " + id + ": not online " + e);
            }
        });
    }

    /** The state of a pen that is online, or null. */
    public static Pen pen(String id) {
        return PENS.get(id);
    }

    private static List<String> names(String... plain) {
        List<String> list = new ArrayList<>();
        for (String s : plain) {
            boolean ascii = s.chars().allMatch(c -> c < 128);
            list.add(ascii ? b64(s.getBytes(StandardCharsets.UTF_8)) : "*" + b64(s.getBytes(StandardCharsets.UTF_16LE)));
        }
        return list;
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        final String id = topic.split("/")[1];
        final String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
        executor.execute(() -> {
            try {
                if (PENS.containsKey(id)) {
                    command(id, PENS.get(id), JSON.parseObject(payload));
                }
            } catch (Exception e) {
                System.out.println("pen " + id + ": bad command " + payload + " " + e);
            }
        });
    }

    private void command(String id, Pen pen, JSONObject cmd) throws Exception {
        String context = cmd.getString("context");
        switch (cmd.getString("type")) {
            case "0":
                if ("2".equals(context)) {
                    JSONArray array = new JSONArray();
                    for (Map.Entry<String, List<String>> e : pen.files.entrySet()) {
                        JSONObject folder = new JSONObject();
                        folder.put("file_path", b64((ROOT + e.getKey()).getBytes(StandardCharsets.UTF_8)));
                        folder.put("mp3file", String.join(";", e.getValue()));
                        array.add(folder);
                    }
                    JSONObject data = new JSONObject();
                    data.put("array", array);
                    send(id, "2", data, false);
                } else {
                    status(id);
                }
                break;
            case "1":
                pen.vol = Math.max(0, Math.min(100, Integer.parseInt(context)));
                reply(id, 1, pen.vol, null);
                status(id);
                break;
            case "2":
                download(context);
                pen.firmware = cmd.getString("version");
                status(id);
                break;
            case "3":
                play(pen, Integer.parseInt(cmd.getString("msg")), context, cmd.getString("filepath"));
                JSONObject more = new JSONObject();
                more.put("play", String.valueOf(pen.play));
                more.put("mp3file", pen.files.get(pen.folder).get(pen.index));
                reply(id, 3, pen.mode, more);
                status(id);
                break;
            case "4":
                pen.sfree -= Math.max(1, download(context) / 1024);
                pen.books.add(context);
                status(id);
                break;
            case "8":
                pen.lock = "1".equals(context) ? 1 : 0;
                reply(id, 8, pen.lock, null);
                break;
            case "9":
                reply(id, 9, 0, null);
                JSONObject url = new JSONObject();
                url.put("url", listenUrl);
                reply(id, 9, listenUrl == null ? 2 : 1, url);
                break;
            default:
                break;
        }
    }

    /** msg: 3/4/5 list, 9/10/11 single, 12/13/14 random (a file given in context), 6 play/pause, 7 next, 8 previous. */
    private void play(Pen pen, int msg, String file, String filepath) {
        if (filepath != null && !filepath.isEmpty()) {
            String folder = new String(Base64.getDecoder().decode(filepath), StandardCharsets.UTF_8).substring(ROOT.length());
            if (pen.files.containsKey(folder) && !folder.equals(pen.folder)) {
                pen.folder = folder;
                pen.index = 0;
            }
        }
        List<String> list = pen.files.get(pen.folder);
        if (msg != 7 && msg != 8 && list.contains(file)) {
            pen.index = list.indexOf(file);
        }
        if (msg == 6) {
            pen.play = 1 - pen.play;
            return;
        }
        if (msg == 7 || msg == 8) {
            pen.index = (pen.index + (msg == 7 ? 1 : list.size() - 1)) % list.size();
        } else {
            pen.mode = msg;
        }
        pen.play = 1;
    }

    private int download(String url) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = http.getInputStream()) {
            int size = 0;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                size += n;
            }
            return size;
        }
    }

    private void status(String id) throws MqttException {
        Pen pen = PENS.get(id);
        JSONObject data = new JSONObject();
        data.put("battery", pen.battery);
        data.put("ssid", pen.ssid);
        data.put("play", pen.play);
        data.put("vol", pen.vol);
        data.put("stotal", pen.stotal);
        data.put("sfree", pen.sfree);
        data.put("version", pen.firmware);
        send(id, "0", data, true);
    }

    private void reply(String id, int type, int context, JSONObject more) throws MqttException {
        JSONObject data = more == null ? new JSONObject() : more;
        data.put("type", type);
        data.put("context", context);
        send(id, "3", data, false);
    }

    private void send(String id, String type, JSONObject data, boolean retained) throws MqttException {
        JSONObject msg = new JSONObject();
        msg.put("type", type);
        msg.put("data", data);
        client.publish("pen/" + id + "/msg", msg.toJSONString().getBytes(StandardCharsets.UTF_8), 1, retained);
    }

    @Override
    public void connectionLost(Throwable cause) {
        System.out.println("pens: connection lost " + cause);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
