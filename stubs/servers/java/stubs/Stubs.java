// Starts the stand-ins for the servers the app and its library reach: the relay
// (wss://relay.example/ws) and the file server (https://relay.example:8443/) on relay.example, the
// promo server (api.promo.example) and the licence server (licence.example) on one HTTPS server.
// Host names resolve through stubs/hosts (-Djdk.net.hosts.file); the TLS key comes from the
// keystore that stubs/make-certs.sh makes (system property stubs.keystore).
package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Stubs {
    static final ThreadFactory DAEMON = r -> {
        Thread t = new Thread(r, "stubs");
        t.setDaemon(true);
        return t;
    };

    private static boolean started;

    /**
     * Starts relay, file server, promo and licence server once per JVM. An address already bound
     * (another class loader of this JVM started them) counts as running.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            SSLContext ssl = serverContext();
            resolve(Relay.HOST);
            resolve(PromoServer.HOST);
            resolve(LicenceServer.HOST);
            if (!new Relay(ssl).begin()) {
                System.out.println("[stubs] relay already running");
            }
            HttpsServer files = https(ssl, FileServer.HOST, FileServer.PORT);
            if (files == null) {
                System.out.println("[stubs] file server already running");
            } else {
                new FileServer(files);
                begin(files);
            }
            HttpsServer web = https(ssl, PromoServer.HOST, PromoServer.PORT);
            if (web == null) {
                System.out.println("[stubs] promo and licence server already running");
            } else {
                new PromoServer(web);
                new LicenceServer(web);
                begin(web);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("stand-ins did not start: " + e, e);
        }
        started = true;
    }

    /** Starts the stand-ins alone and keeps them up until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("[stubs] up; stop with Ctrl-C");
        new CountDownLatch(1).await();
    }

    private static SSLContext serverContext() throws Exception {
        String path = System.getProperty("stubs.keystore", "target/stubs/keystore.p12");
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(path))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static void resolve(String host) {
        try {
            InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            throw new IllegalStateException(host + " does not resolve: run with -Djdk.net.hosts.file=stubs/hosts", e);
        }
    }

    /** An HTTPS server bound to host:port, or null when that address is already bound. */
    private static HttpsServer https(SSLContext ssl, String host, int port) throws Exception {
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress(host, port), 0);
        } catch (BindException e) {
            return null;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(DAEMON));
        return server;
    }

    /** Starts the server from a daemon thread, so its dispatcher thread is a daemon too. */
    private static void begin(HttpsServer server) throws InterruptedException {
        Thread t = DAEMON.newThread(server::start);
        t.start();
        t.join();
    }

    static boolean isAddressInUse(Throwable e) {
        for (; e != null; e = e.getCause()) {
            if (e instanceof BindException) {
                return true;
            }
        }
        return false;
    }
}
