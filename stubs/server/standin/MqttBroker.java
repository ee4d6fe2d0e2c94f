/*
 * Stands in for the MQTT broker that the app's MQTTService connects to (topics: see MQTTService):
 * moquette on 127.0.0.1, in memory, telemetry off. Also carries the API server's pushes to the app.
 */
package standin;

import io.moquette.broker.Server;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class MqttBroker {
    private static Server server;
    private static String uri;

    /** Starts the broker once on a free port; returns its address, tcp://127.0.0.1:PORT. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            int port;
            try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = s.getLocalPort();
            }
            Properties config = new Properties();
            config.setProperty("host", "127.0.0.1");
            config.setProperty("port", String.valueOf(port));
            config.setProperty("allow_anonymous", "true");
            config.setProperty("persistence_enabled", "false");
            config.setProperty("telemetry_enabled", "false");
            Server s = new Server();
            s.startServer(config);
            server = s;
            uri = "tcp://127.0.0.1:" + port;
        }
        return uri;
    }

    /** A server push to the app, e.g. publish("user/" + userId, "CHAT_GET") or "LOGIN_RE". */
    public static void publish(String topic, String payload) {
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE).retained(false)
                .payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8)).build(), "server");
    }
}
