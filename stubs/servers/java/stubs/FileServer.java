// Stands in for the file server of Globals' upload, files and delete addresses
// (https://relay.example:8443/; UploadTask, DownloadTask): stores each upload as
// "<msgid>&<name>" in a temp folder, serves it under /files/ and deletes it on request.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class FileServer {
    public static final String HOST = "relay.example";
    public static final int PORT = 8443;
    public static final String BASE_URL = "https://" + HOST + ":" + PORT + "/";
    public static final String FILES_URL = BASE_URL + "files/";
    public static final String UPLOAD_URL = BASE_URL + "upload";
    public static final String DELETE_URL = BASE_URL + "delete";

    private final Path dir;

    FileServer(HttpsServer server) throws IOException {
        dir = Files.createTempDirectory("stubs-files");
        server.createContext("/upload", this::upload);
        server.createContext("/files/", this::serve);
        server.createContext("/delete", this::delete);
        System.out.println("[files] serving " + BASE_URL + " from " + dir);
    }

    private void upload(HttpExchange ex) throws IOException {
        try (ex) {
            Path file = stored(ex.getRequestHeaders().getFirst("msgid"), ex.getRequestHeaders().getFirst("name"));
            if (!"POST".equals(ex.getRequestMethod()) || file == null) {
                answer(ex, 400, "msgid and name headers and a POST body expected");
                return;
            }
            try (InputStream in = ex.getRequestBody()) {
                Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
            }
            System.out.println("[files] stored " + file.getFileName() + " (" + Files.size(file) + " bytes)");
            answer(ex, 200, "OK");
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            // getPath() is decoded, so "%20" in the client's URL is a space again here.
            String key = ex.getRequestURI().getPath().substring("/files/".length());
            Path file = inside(key);
            if (file == null || !Files.isRegularFile(file)) {
                answer(ex, 404, "not found");
                return;
            }
            long size = Files.size(file);
            ex.sendResponseHeaders(200, size == 0 ? -1 : size);
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(file, out);
            }
        }
    }

    private void delete(HttpExchange ex) throws IOException {
        try (ex) {
            ex.getRequestBody().readAllBytes();
            Path file = stored(ex.getRequestHeaders().getFirst("msgid"), ex.getRequestHeaders().getFirst("name"));
            if (file != null && Files.deleteIfExists(file)) {
                System.out.println("[files] deleted " + file.getFileName());
                answer(ex, 200, "deleted");
            } else {
                answer(ex, 404, "not found");
            }
        }
    }

    private Path stored(String msgid, String name) {
        if (msgid == null || msgid.isEmpty() || name == null || name.isEmpty()) {
            return null;
        }
        return inside(msgid + "&" + name);
    }

    /** The file for a key, or null when the key would leave the storage folder. */
    private Path inside(String key) {
        Path file = dir.resolve(key).normalize();
        return file.getParent() != null && file.getParent().equals(dir) ? file : null;
    }

    static void answer(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
