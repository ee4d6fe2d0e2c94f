/*
 * Starts the stand-ins for the servers and devices the app talks to (API + Tuling server, MQTT broker and pen,
 * BLE pen) and points the app's address settings (System properties sp.*) at them.
 * In tests: StandIns.startOnce() (once per JVM, free ports). For runs: main(), fixed ports, prints the addresses.
 */
package standin;

public class StandIns {
    private static StandIns once;
    private ApiServer api;

    /** Starts everything once per JVM on free ports and sets sp.api.host / sp.tuling.host. */
    public static synchronized StandIns startOnce() {
        if (once == null) {
            once = new StandIns();
            once.start(0);
        }
        return once;
    }

    public static ApiServer api() {
        return startOnce().api;
    }

    private void start(int apiPort) {
        api = ApiServer.start(apiPort);
        System.setProperty("sp.api.host", api.apiBase());
        System.setProperty("sp.tuling.host", api.tulingBase());
        try { // MQTT broker, the server's pushes through it, and the pens on it
            System.setProperty("sp.mqtt.broker", MqttBroker.start());
            api.pushTo(MqttBroker::publish);
            new PenStandIn(System.getProperty("sp.mqtt.broker"), api::penIds, api.listenUrl());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        BlePen.inRange(api.pen("2003").getString("mac"), api.pen("2003").getString("manNo"));
    }

    /** Runs the stand-ins until killed. Argument: the API port (default 8088). */
    public static void main(String[] args) throws InterruptedException {
        synchronized (StandIns.class) {
            once = new StandIns();
            once.start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        }
        System.out.println("API server   -Dsp.api.host=" + once.api.apiBase());
        System.out.println("Tuling API   -Dsp.tuling.host=" + once.api.tulingBase());
        System.out.println("MQTT broker  -Dsp.mqtt.broker=" + System.getProperty("sp.mqtt.broker"));
        System.out.println("Seed accounts, pens and the SMS codes: see the console and stubs/server/seed.json");
        Thread.currentThread().join();
    }
}
