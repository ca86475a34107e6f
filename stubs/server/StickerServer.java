/*
 * Replacement for the sticker server, which can't be had here: it serves the pictures of one
 * folder, a page at a time, in the form the sticker chooser (LetsChooseSkr) reads.
 * Run: java stubs/server/StickerServer.java FOLDER [PORT]   (PORT 8080 when left out)
 */
package stickerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

public class StickerServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Sticker server on http://localhost:" + server.getAddress().getPort());
    }

    /** Serves folder on this machine's loopback at port (0: any free port). */
    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/verify/previewreq.aspx", exchange -> answerPage(exchange, folder));
        server.createContext("/stickers/", exchange -> sendPicture(exchange, folder));
        server.start();
        return server;
    }

    /**
     * A POST of page, page_size and type: [{sticker_count, api_status}, {sticker_imgs}], where
     * sticker_imgs is a string holding the JSON array of {sticker_large_url} of that page.
     */
    private static void answerPage(HttpExchange exchange, File folder) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] pair = field.split("=", 2);
            form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                    pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
        int page, pageSize;
        try {
            page = Integer.parseInt(form.get("page"));
            pageSize = Integer.parseInt(form.get("page_size"));
        } catch (NumberFormatException e) {
            send(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        String[] names = folder.list((dir, name) -> new File(dir, name).isFile());
        Arrays.sort(names);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/stickers/";
        StringJoiner stickers = new StringJoiner(",", "[", "]");
        for (int i = Math.max(0, (page - 1) * pageSize); i < Math.min(names.length, page * pageSize); i++) {
            String name = URLEncoder.encode(names[i], StandardCharsets.UTF_8).replace("+", "%20");
            stickers.add("{\"sticker_large_url\":\"" + base + name + "\"}");
        }
        String status = "sticker".equals(form.get("type")) ? "1" : "0";
        String body = "[{\"sticker_count\":\"" + names.length + "\",\"api_status\":\"" + status + "\"},"
                + "{\"sticker_imgs\":\"" + stickers.toString().replace("\"", "\\\"") + "\"}]";
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    /** A GET of /stickers/NAME: that picture's bytes. */
    private static void sendPicture(HttpExchange exchange, File folder) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/stickers/".length());
        File picture = new File(folder, name);
        if (name.contains("/") || !picture.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = Files.probeContentType(picture.toPath());
        send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(picture.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
