/*
 * Stand-in for the app's backend as a whole: the HTTPS API and file server (port 8081, Api), the push
 * server (port 8082, PushServer) and the driver's device (Driver), sharing one in-memory Store.
 * Both listen on 127.0.0.1 only; the HTTPS certificate is a self-signed one for 127.0.0.1 (tls()). Start it from a test with StubServer.start(8081, 8082), or by hand:
 *   mvn test-compile && java -cp "target/test-classes:target/classes:$(mvn -q dependency:build-classpath -Dmdep.outputFile=/dev/stdout)" stubserver.StubServer [httpPort pushPort]
 */
package stubserver;

import com.baidu.trace.LBSTraceClient;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StubServer {
    /** Where the update package is served (not a valid signed APK: the app must refuse it). */
    public static final String APK_PATH = "/download/tianjintrek.apk";
    public static boolean quiet = false;

    private final Store store = new Store();
    private final Driver driver;
    private final PushServer push;
    /** Files served by GET, by path (uploads, advert pictures, driver avatars, the APK). */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private HttpServer http;
    private ExecutorService pool;
    private static SSLContext tls;

    private StubServer(int pushPort) {
        driver = new Driver(this);
        push = new PushServer(pushPort);
    }

    /** Starts the HTTPS API on httpPort and the push server on pushPort (127.0.0.1). */
    public static StubServer start(int httpPort, int pushPort) {
        System.setProperty("java.awt.headless", "true");
        StubServer s = new StubServer(pushPort);
        s.makeFiles();
        LBSTraceClient.clearPoints();   // a fresh backend has no trips, so the trace service holds none of the drivers' points
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            s.http = https;
        } catch (IOException e) {
            throw new UncheckedIOException("stub server cannot bind 127.0.0.1:" + httpPort, e);
        }
        s.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        });
        s.http.createContext("/", new Api(s));
        s.http.setExecutor(s.pool);
        s.http.start();
        s.push.setOnMessage(s.driver::onMessage);
        try {
            s.push.start();
        } catch (RuntimeException e) {
            s.http.stop(0);
            s.pool.shutdownNow();
            throw e;
        }
        log("HTTPS on " + s.baseUrl() + ", push on 127.0.0.1:" + pushPort);
        return s;
    }

    public void stop() {
        push.stop();
        http.stop(0);
        pool.shutdownNow();
    }

    public Store store() {
        return store;
    }

    public Driver driver() {
        return driver;
    }

    public PushServer push() {
        return push;
    }

    /** The SMS code last issued for the phone (also printed as "SMS to <phone>: <code>"), or null. */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.codes.get(phone);
        }
    }

    /** e.g. "https://127.0.0.1:8081" */
    public String baseUrl() {
        return "https://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * The HTTPS keys: a self-signed certificate for 127.0.0.1 that the JDK's keytool makes once a run. Its trust
     * managers trust that certificate, so a client on this machine can take it as its own to reach the stand-in.
     */
    public static synchronized SSLContext tls() {
        if (tls == null) {
            try {
                File file = File.createTempFile("stubserver", ".p12");
                file.delete();
                file.deleteOnExit();
                String pass = "stubserver";
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", pass, "-alias", "stub",
                        "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1")
                        .inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IllegalStateException("keytool failed");
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(file)) {
                    keys.load(in, pass.toCharArray());
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, pass.toCharArray());
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keys);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
                tls = context;
            } catch (IOException | GeneralSecurityException | InterruptedException e) {
                throw new IllegalStateException("stub server has no TLS key", e);
            }
        }
        return tls;
    }

    /** The value the app sends for a phone number or code (AES, Base64, URL-encoded once), before form encoding. */
    public static String encode(String plain) {
        return Api.encrypt(plain);
    }

    static void log(String s) {
        if (!quiet) {
            System.out.println("[stubserver] " + s);
        }
    }

    /**
     * Starts on 8081/8082 (or the given ports) and blocks. Lines on stdin act as the driver:
     * accept|start|end|miss|expire ORDER_ID, pos ORDER_ID LAT LON, orders, code PHONE.
     */
    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081, args.length > 1 ? Integer.parseInt(args[1]) : 8082);
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in, StandardCharsets.UTF_8));
        try {
            for (String line; (line = in.readLine()) != null; ) {
                String[] w = line.trim().split("\\s+");
                try {
                    s.command(w);
                } catch (RuntimeException e) {
                    System.out.println("error: " + e.getMessage());
                }
            }
        } catch (IOException e) {
            // no console: keep serving
        }
        Thread.currentThread().join();
    }

    private void command(String[] w) {
        Driver d = driver;
        switch (w[0]) {
            case "accept": d.accept(w[1]); break;
            case "start": d.startTrip(w[1]); break;
            case "end": d.endTrip(w[1]); break;
            case "miss": d.miss(w[1]); break;
            case "expire": d.expireBooking(w[1]); break;
            case "pos": d.position(w[1], Double.parseDouble(w[2]), Double.parseDouble(w[3])); break;
            case "code": System.out.println(lastCode(w[1])); break;
            case "orders":
                synchronized (store) {
                    for (Store.Order o : store.orders.values()) {
                        System.out.println(o.id + " uid=" + o.uid + " status=" + o.status + " type=" + o.type
                                + " driver=" + o.driverId + " " + o.start + " -> " + o.end);
                    }
                }
                break;
            case "":
                break;
            default:
                System.out.println("commands: accept|start|end|miss|expire ORDER_ID, pos ORDER_ID LAT LON, orders, code PHONE");
        }
    }

    private void makeFiles() {
        Color[][] ads = {{new Color(0x1E88E5), new Color(0xFFC107)}, {new Color(0x43A047), new Color(0xFFFFFF)}};
        for (int i = 0; i < ads.length; i++) {
            files.put("/ad/" + (i + 1) + ".png", picture(600, 800, ads[i][0], ads[i][1], i));
            files.put("/ad/" + (i + 1) + ".html", ("<html><head><meta charset=\"utf-8\"><title>天津出行</title></head>"
                    + "<body><h1>天津出行活动 " + (i + 1) + "</h1><img src=\"/ad/" + (i + 1) + ".png\"></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        for (Store.Car c : store.cars) {
            int h = Integer.parseInt(c.uid) * 2654435 & 0xFFFFFF;
            files.put(c.user_logo, picture(96, 96, new Color(h), new Color(0xFAFAFA), 2));
        }
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write("Stub update package: not an Android application, not signed.\n".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/payload.bin"));
            byte[] noise = new byte[256 * 1024];
            new Random(7).nextBytes(noise);
            zip.write(noise);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        files.put(APK_PATH, apk.toByteArray());
    }

    /** A simple PNG: background, a circle and a band (kind 2: an avatar-like head and shoulders). */
    private static byte[] picture(int w, int h, Color bg, Color fg, int kind) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(bg);
        g.fillRect(0, 0, w, h);
        g.setColor(fg);
        if (kind == 2) {
            g.fillOval(w * 3 / 10, h / 6, w * 2 / 5, h * 2 / 5);
            g.fillOval(w / 6, h * 3 / 5, w * 2 / 3, h * 2 / 3);
        } else {
            g.fillOval(w / 4, h / 5, w / 2, w / 2);
            g.fillRect(0, h * 3 / 4 - kind * h / 10, w, h / 8);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
