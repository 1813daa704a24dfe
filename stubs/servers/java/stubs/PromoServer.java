// Stands in for the promo server https://api.promo.example/mobile-reg/mobile-promo.php (OtherAppsView):
// answers the other-apps list as a JSON array of {app, slogan, image, url} read from the data file
// stubs/promo-apps.json, leaving out the app that asks; serves the apps' icons under /img/.
package stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class PromoServer {
    public static final String HOST = "api.promo.example";
    public static final int PORT = 443;

    private final Gson gson = new Gson();
    private final String dataFile = System.getProperty("stubs.promo", "stubs/promo-apps.json");

    PromoServer(HttpsServer server) {
        server.createContext("/mobile-reg/mobile-promo.php", this::list);
        server.createContext("/img/", this::image);
        System.out.println("[promo] serving https://" + HOST + "/mobile-reg/mobile-promo.php from " + dataFile);
    }

    private void list(HttpExchange ex) throws IOException {
        try (ex) {
            Map<String, String> params = query(ex);
            String asking = params.get("app");
            // The client sends app, locale and platform; a space left unescaped in the app name
            // ends the request target early, so the later parameters are missing then.
            if (asking == null || params.get("locale") == null || params.get("platform") == null) {
                FileServer.answer(ex, 400, "app, locale and platform expected (is a space in the app name unescaped?)");
                return;
            }
            List<Map<String, String>> apps;
            try (Reader in = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
                apps = gson.fromJson(in, new TypeToken<List<Map<String, String>>>() { }.getType());
            }
            List<Map<String, String>> others = apps.stream()
                    .filter(a -> !a.get("app").equals(asking))
                    .collect(Collectors.toList());
            byte[] body = gson.toJson(others).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A 48x48 PNG of one colour, taken from the requested name. */
    private void image(HttpExchange ex) throws IOException {
        try (ex) {
            String name = ex.getRequestURI().getPath().substring("/img/".length());
            if (!name.endsWith(".png")) {
                FileServer.answer(ex, 404, "not found");
                return;
            }
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
            for (int y = 0; y < 48; y++) {
                for (int x = 0; x < 48; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.size());
            try (OutputStream out = ex.getResponseBody()) {
                png.writeTo(out);
            }
        }
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }
}
