// Stands in for the desktop program on the computer at the other end of every chat: it connects
// to the relay like the phone does, gives the QR text for pairing, answers REGISTER (unpaid, its
// version in url), confirms each MESSAGE by sending it back, downloads the file of a file message,
// sends DELETE_DEVICE and RENAME_REG back when done, and on its caller's request sends a text, a
// link, a file, a rename of the phone, a delete of the device or the chat, or a PREMIUM notice.
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.syrolio.sendtophone.model.Task;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class Computer {
    public static final String RELAY_URL = "wss://relay.example/ws";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final String computerId;
    private final String partnerId;
    private volatile String computerName;
    private volatile String version = "1.7";

    /** The paired phone, learnt from its REGISTER or its tasks (or set by setPhone); null while unpaired. */
    private volatile String registrationId;
    private volatile String phoneId;
    private volatile String phoneName;

    private final List<Task> received = new ArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private volatile WebSocketClient client;

    public Computer(String computerId, String computerName, String partnerId) {
        this.computerId = computerId;
        this.computerName = computerName;
        this.partnerId = partnerId;
    }

    /** The text the computer shows as QR code: premium false, connected true. */
    public String qrText() {
        return "send2phone" + partnerId + "&" + computerId + "&" + computerName + "$false%true";
    }

    /** Connects to the relay and announces itself with a FETCH; waits up to 10 s for the socket. */
    public synchronized void connect() throws Exception {
        client = new WebSocketClient(new URI(RELAY_URL)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                send(gson.toJson(new Task(partnerId, "", computerId, "", computerId, computerName, "",
                        Task.Type.FETCH, "", UUID.randomUUID().toString(), now(), "")));
            }

            @Override
            public void onMessage(String message) {
                handle(gson.fromJson(message, Task.class));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
                System.out.println("[computer] " + ex);
            }
        };
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, null, null);
        client.setSocketFactory(ssl.getSocketFactory());
        client.setDaemon(true);
        if (!client.connectBlocking(10, TimeUnit.SECONDS)) {
            throw new IOException("computer could not connect to " + RELAY_URL);
        }
    }

    public synchronized void close() throws InterruptedException {
        if (client != null) {
            client.closeBlocking();
        }
    }

    public boolean isConnected() {
        WebSocketClient c = client;
        return c != null && c.isOpen();
    }

    private void handle(Task task) {
        if (task == null || task.getType() == null) {
            return;
        }
        String phone = task.getFrom();
        if (phoneId == null) {
            // A phone whose registration is stored already makes itself known with its tasks.
            setPhone(task.getId(), task.getPhone_id(), task.getPhoneName());
        }
        switch (task.getType()) {
            case REGISTER:
                registrationId = task.getId();
                phoneId = task.getPhone_id();
                phoneName = task.getPhoneName();
                send(new Task(task.getId(), task.getPhone_id(), computerId, phone, computerId, computerName,
                        task.getPhoneName(), Task.Type.REGISTER, "false", task.getMessageId(), now(), version));
                break;
            case MESSAGE:
                boolean delivered = true;
                if (task.getUrl() != null && task.getUrl().startsWith(FileServer.BASE_URL)) {
                    delivered = download(task.getMessageId(), task.getMessage());
                }
                if (delivered) {
                    send(back(task));
                }
                break;
            case RENAME_REG:
                // The phone renames this computer.
                computerName = task.getMessage();
                send(back(task));
                break;
            case DELETE_DEVICE:
                send(back(task));
                unpair();
                break;
            default:
                break;
        }
        synchronized (received) {
            received.add(task);
            received.notifyAll();
        }
    }

    /** The phone's own task, addressed back to the phone, everything else unchanged. */
    private static Task back(Task t) {
        return new Task(t.getId(), t.getPhone_id(), t.getComputer_id(), t.getFrom(), t.getFrom(), t.getComputerName(),
                t.getPhoneName(), t.getType(), t.getMessage(), t.getMessageId(), t.getTime(), t.getUrl());
    }

    /** Fetches "<messageId>&<name>" from the file server, keeps the bytes, then deletes it there. */
    private boolean download(String messageId, String name) {
        try {
            URL url = new URL((FileServer.FILES_URL + messageId + "&" + name).replace(" ", "%20"));
            HttpURLConnection get = (HttpURLConnection) url.openConnection();
            if (get.getResponseCode() != 200) {
                System.out.println("[computer] " + url + " answered " + get.getResponseCode());
                return false;
            }
            try (InputStream in = get.getInputStream()) {
                files.put(name, in.readAllBytes());
            }
            HttpURLConnection delete = (HttpURLConnection) new URL(FileServer.DELETE_URL).openConnection();
            delete.setRequestMethod("POST");
            delete.setRequestProperty("msgid", messageId);
            delete.setRequestProperty("name", name);
            delete.getResponseCode();
            return true;
        } catch (IOException e) {
            System.out.println("[computer] download of " + name + " failed: " + e);
            return false;
        }
    }

    private void send(Task task) {
        client.send(gson.toJson(task));
    }

    /** Sends a task of the given type to the paired phone. */
    public Task toPhone(Task.Type type, String message, String url) {
        if (phoneId == null) {
            throw new IllegalStateException("the computer is not paired with a phone");
        }
        Task task = new Task(registrationId, phoneId, computerId, phoneId, computerId, computerName, phoneName,
                type, message, UUID.randomUUID().toString(), now(), url);
        send(task);
        return task;
    }

    /** Sends a text message to the paired phone. */
    public Task sendText(String text) {
        return toPhone(Task.Type.MESSAGE, text, "");
    }

    /** Uploads the bytes to the file server as "<messageId>&<name>", then sends the file message. */
    public Task sendFile(String name, byte[] data) throws IOException {
        if (phoneId == null) {
            throw new IllegalStateException("the computer is not paired with a phone");
        }
        String messageId = UUID.randomUUID().toString();
        HttpURLConnection post = (HttpURLConnection) new URL(FileServer.UPLOAD_URL).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setFixedLengthStreamingMode(data.length);
        post.setRequestProperty("msgid", messageId);
        post.setRequestProperty("name", name);
        try (OutputStream out = post.getOutputStream()) {
            out.write(data);
        }
        if (post.getResponseCode() != 200) {
            throw new IOException("upload of " + name + " answered " + post.getResponseCode());
        }
        Task task = new Task(registrationId, phoneId, computerId, phoneId, computerId, computerName, phoneName,
                Task.Type.MESSAGE, name, messageId, now(), FileServer.FILES_URL + messageId + "&" + name);
        send(task);
        return task;
    }

    /** Renames the phone in its registration (RENAME_REG from the computer). */
    public Task renamePhone(String newName) {
        Task task = toPhone(Task.Type.RENAME_REG, newName, "");
        phoneName = newName;
        return task;
    }

    public Task deleteDevice() {
        Task task = toPhone(Task.Type.DELETE_DEVICE, "", "");
        unpair();
        return task;
    }

    public Task deleteChat() {
        return toPhone(Task.Type.DELETE_CHAT, "", "");
    }

    /** The version notice: PREMIUM with message "false" (the computer answers unpaid), url the version. */
    public Task sendPremium(String version) {
        return toPhone(Task.Type.PREMIUM, "false", version);
    }

    /** Sets the pairing without a REGISTER, for a phone whose registration is already stored. */
    public void setPhone(String registrationId, String phoneId, String phoneName) {
        this.registrationId = registrationId;
        this.phoneId = phoneId;
        this.phoneName = phoneName;
    }

    private void unpair() {
        registrationId = null;
        phoneId = null;
        phoneName = null;
    }

    /** Every task received so far, oldest first (a copy). */
    public List<Task> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public Task waitFor(Predicate<Task> match, long timeoutMillis) throws InterruptedException {
        return waitFor(match, timeoutMillis, null);
    }

    /**
     * The first received task that matches, waiting up to timeoutMillis; null when none came.
     * betweenPolls (may be null) runs every 50 ms outside the lock, e.g. to idle the main looper.
     */
    public Task waitFor(Predicate<Task> match, long timeoutMillis, Runnable betweenPolls) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            synchronized (received) {
                for (Task t : received) {
                    if (match.test(t)) {
                        return t;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(Math.min(left, 50));
            }
            if (betweenPolls != null) {
                betweenPolls.run();
            }
        }
    }

    /** The bytes of a file the phone sent, by file name; null when none arrived. */
    public byte[] file(String name) {
        return files.get(name);
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getComputerId() {
        return computerId;
    }

    public String getComputerName() {
        return computerName;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public String getPhoneName() {
        return phoneName;
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
