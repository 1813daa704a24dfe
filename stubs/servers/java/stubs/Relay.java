// Stands in for the relay server behind wss://relay.example/ws (BackgroundService, WebSocket):
// routes every Task to the connection of the device named in its "to", keeps tasks for a device
// that is not connected and hands them over on that device's FETCH.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import de.syrolio.sendtophone.model.Task;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

public class Relay extends WebSocketServer {
    public static final String HOST = "relay.example";
    public static final int PORT = 443;

    private final Gson gson = new Gson();
    /** device id -> its open connection */
    private final Map<String, WebSocket> devices = new HashMap<>();
    /** connection -> the device id it announced */
    private final Map<WebSocket, String> owners = new HashMap<>();
    /** device id -> task JSON waiting for that device's FETCH */
    private final Map<String, List<String>> queues = new HashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    Relay(SSLContext ssl) {
        super(new InetSocketAddress(HOST, PORT));
        ExecutorService tlsTasks = Executors.newSingleThreadExecutor(Stubs.DAEMON);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl, tlsTasks));
        setReuseAddr(true);
        setDaemon(true);
    }

    /**
     * Starts the relay; false when its address is already bound (a relay runs there already).
     */
    boolean begin() throws Exception {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("relay did not start");
        }
        if (startError != null) {
            if (Stubs.isAddressInUse(startError)) {
                return false;
            }
            throw startError;
        }
        return true;
    }

    @Override
    public void onStart() {
        System.out.println("[relay] listening on wss://" + HOST + ":" + PORT + "/ws");
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String id = owners.remove(conn);
        if (id != null && devices.get(id) == conn) {
            devices.remove(id);
            System.out.println("[relay] device " + id + " disconnected");
        }
    }

    /**
     * A connection belongs to the device named in the "from" of the first task it sends; a FETCH
     * announces its sender again. Later tasks with another "from" (the computer sends the phone's
     * own tasks back as confirmations) do not change the owner.
     */
    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        Task task;
        try {
            task = gson.fromJson(message, Task.class);
        } catch (JsonParseException e) {
            System.out.println("[relay] dropped a frame that is no task: " + e.getMessage());
            return;
        }
        if (task == null || task.getType() == null) {
            return;
        }
        String from = task.getFrom();
        if (from != null && !from.isEmpty() && (task.getType() == Task.Type.FETCH || !owners.containsKey(conn))) {
            String old = owners.put(conn, from);
            if (old != null && !old.equals(from) && devices.get(old) == conn) {
                devices.remove(old);
            }
            if (devices.put(from, conn) != conn) {
                System.out.println("[relay] device " + from + " connected");
            }
        }
        if (task.getType() == Task.Type.FETCH) {
            List<String> waiting = queues.remove(from);
            if (waiting != null) {
                System.out.println("[relay] handing " + waiting.size() + " waiting task(s) to " + from);
                for (int i = 0; i < waiting.size(); i++) {
                    if (!deliver(from, waiting.get(i))) {
                        queues.put(from, new ArrayList<>(waiting.subList(i, waiting.size())));
                        break;
                    }
                }
            }
            return;
        }
        String to = task.getTo();
        if (to == null || to.isEmpty()) {
            System.out.println("[relay] dropped " + task.getType() + " without receiver");
            return;
        }
        if (deliver(to, message)) {
            System.out.println("[relay] " + task.getType() + " " + from + " -> " + to);
        } else {
            queues.computeIfAbsent(to, k -> new ArrayList<>()).add(message);
            System.out.println("[relay] " + task.getType() + " for " + to + " kept until its FETCH");
        }
    }

    private boolean deliver(String to, String message) {
        WebSocket target = devices.get(to);
        if (target == null || !target.isOpen()) {
            return false;
        }
        try {
            target.send(message);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            startError = ex;
            started.countDown();
        } else {
            System.out.println("[relay] connection error: " + ex);
        }
    }
}
