/*
 * Stand-in: the hospital API's app-update endpoint "version" and the apk download it points at.
 *
 * The latest version is the state's "update" object (hospital.json): appcode, appversion (a version code),
 * des, forceupdate (1 = forced), file, apk (the file's bytes, base64). "version" answers it, with appurl on
 * this server, when the app's appversion is lower, and null data when the app is up to date. GET
 * /download/<file> serves the bytes and honours "Range: bytes=N-", so that a partial download resumes.
 */
package com.dallavan.host.server;

import com.dallavan.host.server.HospitalServer.ApiError;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

public final class UpdateApi {

    private static final String DOWNLOAD = "/download/";

    private UpdateApi() {
    }

    static void register(HospitalServer server) {
        server.register("version", (req, state) -> {
            JsonObject latest = HospitalServer.obj(state, "update");
            if (!req.require("appcode").equals(latest.get("appcode").getAsString())) {
                throw new ApiError(2, "未知的应用");
            }
            if (Integer.parseInt(req.require("appversion")) >= latest.get("appversion").getAsInt()) {
                return null;
            }
            JsonObject info = new JsonObject();
            info.addProperty("appurl", server.url() + DOWNLOAD + latest.get("file").getAsString());
            info.addProperty("des", latest.get("des").getAsString());
            info.addProperty("appversion", latest.get("appversion").getAsString());
            info.addProperty("forceupdate", latest.get("forceupdate").getAsInt());
            return info;
        });
        server.registerPlain(DOWNLOAD, exchange -> download(server, exchange));
    }

    private static void download(HospitalServer server, HttpExchange exchange) throws IOException {
        JsonObject latest;
        synchronized (server) {
            latest = HospitalServer.obj(server.state(), "update");
        }
        String name = exchange.getRequestURI().getPath().substring(DOWNLOAD.length());
        if (!name.equals(latest.get("file").getAsString())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] apk = Base64.getDecoder().decode(latest.get("apk").getAsString());
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Integer.parseInt(range.substring(6, range.length() - 1));
        }
        if (from >= apk.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + apk.length);
            exchange.sendResponseHeaders(416, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, apk.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(apk, from, apk.length - from);
        }
    }
}
