// Stands in for the licence server that PremiumRequestAsyncTask asks
// (https://licence.example/check?code=%s&email=%s): it checks no code as valid, so every check
// of a code and an email is answered NOT_VALID in the fields PremiumRequestAsyncTask reads.
package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import de.priradex.abcore.premium.PremiumRequestResult;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class LicenceServer {
    public static final String HOST = "licence.example";
    public static final String CHECK_URL_FORMAT = "https://" + HOST + "/check?code=%s&email=%s";

    LicenceServer(HttpsServer server) {
        server.createContext("/check", this::check);
        System.out.println("[licence] answering " + CHECK_URL_FORMAT);
    }

    private void check(HttpExchange ex) throws IOException {
        try (ex) {
            Map<String, String> params = PromoServer.query(ex);
            if (params.get("code") == null || params.get("email") == null) {
                FileServer.answer(ex, 400, "code and email expected");
                return;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("result", PremiumRequestResult.NOT_VALID);
            answer.addProperty("premiumDurationInMonth", 0);
            answer.addProperty("validUntil", "-");
            System.out.println("[licence] code " + params.get("code") + " for " + params.get("email") + " refused");
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
