/*
 * Starts the stand-ins for the servers and devices the app talks to (API + Tuling server, MQTT broker and pen,
 * BLE pen) and points the app's address settings (System properties sp.*) at them.
 * In tests: StandIns.startOnce() (once per JVM, free ports). For runs: main(), fixed ports, prints the addresses.
 */
package standin;

public class StandIns {
    private static StandIns once;
    private ApiServer api;
    private String broker;

    /**
     * Starts everything once per JVM (once per Robolectric sandbox, whose class loader has its own copy) on free
     * ports and points the sp.* settings at this copy's stand-ins.
     */
    public static synchronized StandIns startOnce() {
        if (once == null) {
            once = new StandIns();
            once.start(0);
        }
        once.point();
        return once;
    }

    private void point() {
        System.setProperty("sp.api.host", api.apiBase());
        System.setProperty("sp.web.host", api.apiBase().replace("/wifipenapi/", "/wifipen/"));
        System.setProperty("sp.tuling.host", api.tulingBase());
        System.setProperty("sp.mqtt.broker", broker);
        System.setProperty("sp.download.host", api.apiBase().replace("/wifipenapi/", "/files/"));
    }

    public static ApiServer api() {
        return startOnce().api;
    }

    private void start(int apiPort) {
        api = ApiServer.start(apiPort);
        try { // MQTT broker, the server's pushes through it, and the pens on it
            broker = MqttBroker.start();
            api.pushTo(MqttBroker::publish);
            api.pensTo(new PenStandIn(broker, api.penIds(), api.listenUrl())::online);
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
            once.point();
        }
        for (String setting : new String[]{"sp.api.host", "sp.web.host", "sp.tuling.host", "sp.mqtt.broker", "sp.download.host"}) {
            System.out.println("-D" + setting + "=" + System.getProperty(setting));
        }
        System.out.println("Seed accounts, pens and the SMS codes: see the console and stubs/server/seed.json");
        Thread.currentThread().join();
    }
}
