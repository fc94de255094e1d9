/*
 * Plain stand-in for the WeBank OCR server, which can't be reached here, for the OCR example: it
 * answers the SDK's login and uploads in the server's JSON form. Reading cards is what no served
 * package can do, so the card fields of its answers are left empty; it echoes the order number,
 * gives each order an ocrId and reports the size of the image it got. A bank card's answer is its
 * number alone, so bank-card uploads are answered with an error code.
 */
package com.webank.mbank.ocr.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OcrServerStandIn implements HttpHandler {

    private final HttpServer server;

    /** Starts on a free port of this machine. */
    public OcrServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this);
        server.start();
    }

    /** The server's URL, for the "wehttp.server" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        JSONObject answer = new JSONObject();
        try {
            if (path.endsWith("/ssoLogin")) {
                boolean complete = query != null && query.matches(".*app_id=[^&]+.*") && query.matches(".*sign=[^&]+.*");
                answer.put("code", complete ? "0" : "400101").put("msg", complete ? "success" : "missing parameter");
                answer.put("csrfToken", UUID.randomUUID().toString()).put("bizSeqNo", UUID.randomUUID().toString());
            } else if (path.contains("/bankcardocrapp/")) {
                answer.put("code", "400301").put("msg", "no bank card number read");
            } else {
                String form = new String(read(exchange.getRequestBody()), "ISO-8859-1");
                JSONObject result = new JSONObject();
                result.put("orderNo", field(form, "orderNo"));
                String ocrId = field(form, "ocrId");
                result.put("ocrId", ocrId.isEmpty() ? UUID.randomUUID().toString() : ocrId);
                result.put("clarity", String.valueOf(form.length()));
                result.put("vehicleLicenseSide", field(form, "vehicleLicenseSide"));
                answer.put("code", "0").put("msg", "success").put("result", result);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A multipart form field's value, or "". */
    private static String field(String form, String name) {
        Matcher m = Pattern.compile("name=\"" + name + "\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)").matcher(form);
        return m.find() ? m.group(1) : "";
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
