package com.lanrevik.sp.module.mqtt;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanrevik.sp.App;
import com.lanrevik.sp.module.constant.Signal;
import com.lanrevik.sp.module.eventBus.MqttRecMsg;
import com.lanrevik.sp.module.eventBus.MqttSendObj;
import com.lanrevik.sp.ui.index.entity.PenInfoBindedBean;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.logg.Logg;

/**
 * 与点读笔、服务器的MQTT通讯。Broker: system property sp.mqtt.broker (default tcp://127.0.0.1:1883).
 * Topics (all payloads UTF-8):
 * - pen/{penId}/cmd  app → pen: the JSON body of each posted MqttSendObj (its topic is the pen id), QoS 1.
 *   Bodies: {smac, type, [msg], context, [filepath], [version], sendtime, md5}; type "0" asks for
 *   status (context "1") or the folder lists (context "2") (CommUtils.getPenStatus), "1" volume,
 *   "2" firmware upgrade, "3" playback (msg), "4" book download, "8" child lock, "9" remote listen.
 * - pen/{penId}/msg  pen → app: {"type":"0"|"2"|"3","data":{...}}, posted as MqttRecMsg(type, data):
 *   "0" status {battery, ssid, play, vol, stotal, sfree}, published retained so a new subscriber gets
 *   the latest; "2" folders {array:[{file_path, mp3file}]}; "3" command replies {type, context, ...}.
 * - user/{userId}    server → app: "CHAT_GET" (new chat messages) or "LOGIN_RE" (the session ended),
 *   posted as that Signal.
 * Subscribes to its user's topic and each of the user's pens on every start (MainActivity, each User).
 * The screens read every MqttRecMsg as App.nowPen's, so only that pen's messages are posted; a switch of
 * pens asks the new pen for its status (CommUtils.getPenStatus). Events are posted on the main thread.
 */
public class MQTTService extends Service implements MqttCallback {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MqttClient client;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (App.user != null) {
            final List<String> topics = new ArrayList<>();
            topics.add("user/" + App.user.getId());
            for (PenInfoBindedBean pen : App.user.getPens()) {
                topics.add("pen/" + pen.getId() + "/msg");
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    subscribe(topics.toArray(new String[0]));
                }
            });
        }
        return START_STICKY;
    }

    private void subscribe(String[] topics) {
        try {
            if (client == null) {
                client = new MqttClient(System.getProperty("sp.mqtt.broker", "tcp://127.0.0.1:1883"),
                        MqttClient.generateClientId(), new MemoryPersistence());
                client.setCallback(this);
            }
            if (!client.isConnected()) {
                MqttConnectOptions options = new MqttConnectOptions();
                options.setAutomaticReconnect(true);
                options.setCleanSession(false);
                client.connect(options);
            }
            client.subscribe(topics);
        } catch (Exception e) {
            Logg.e("MQTT连接失败：" + e);
        }
    }

    @Subscribe
    public void send(final MqttSendObj obj) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    client.publish("pen/" + obj.getTopic() + "/cmd", obj.getMsg().getBytes("UTF-8"), 1, false);
                } catch (Exception e) {
                    Logg.e("MQTT发送失败：" + e);
                }
            }
        });
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        try {
            String payload = new String(message.getPayload(), "UTF-8");
            Object event;
            if (topic.startsWith("user/")) {
                if (!payload.equals("CHAT_GET") && !payload.equals("LOGIN_RE")) {
                    return;
                }
                event = Signal.valueOf(payload);
            } else {
                if (App.nowPen == null || !topic.equals("pen/" + App.nowPen.getId() + "/msg")) {
                    return;
                }
                JSONObject json = JSON.parseObject(payload);
                event = new MqttRecMsg(json.getString("type"), json.getJSONObject("data"));
            }
            post(event);
        } catch (Exception e) {
            Logg.e("MQTT消息无法解析：" + topic + " " + e);
        }
    }

    private void post(final Object event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
    }

    @Override
    public void connectionLost(Throwable cause) {
        Logg.e("MQTT连接断开：" + cause);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (client != null) {
                        if (client.isConnected()) {
                            client.disconnect();
                        }
                        client.close();
                    }
                } catch (Exception e) {
                    Logg.e("MQTT断开失败：" + e);
                }
            }
        });
        executor.shutdown();
    }
}
