/*
 * Stand-in: the hospital API's shell endpoints on hospital.json's "messages", "queues" and "triage" keys:
 * messages by kind (auth/msg/list: one row per kind with its unread count; auth/msg/detail: the kind's
 * messages page by page, which marks them read), the message-remind setting (auth/appnotice/set), the
 * device of push messages (auth/device), uploads (upload/header: the account's new header; appUpload: a
 * picture of the doctor-patient page), kept by the server and answered as their URL; the queue
 * (auth/queues/listQueues) and the triage's department match (auth/appointment/matchedDepartment).
 */
package com.dallavan.host.server;

import static com.dallavan.host.server.HospitalServer.str;

import com.dallavan.host.server.HospitalServer.ApiError;
import com.dallavan.host.server.HospitalServer.Part;
import com.dallavan.host.server.HospitalServer.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the shell endpoints from the shared JSON state for the signed-in user. msg/list groups
 * that user's messages of one type into a row per kinds value. Each row takes the fields of the
 * newest message, since messages() sorts newest first, and counts the unread ones. msg/detail
 * returns one page and marks every message of that kind read.
 */
public final class ShellApi {

    private ShellApi() {
    }

    static void register(HospitalServer server) {
        server.register("auth/msg/list", (req, state) -> {
            Map<String, JsonObject> rows = new LinkedHashMap<>();
            for (JsonObject msg : messages(state, req, req.require("msgType"), null)) {
                String kinds = str(msg, "kinds");
                JsonObject row = rows.get(kinds);
                if (row == null) {
                    row = new JsonObject();
                    row.addProperty("id", str(msg, "id"));
                    row.addProperty("kinds", kinds);
                    row.addProperty("title", str(msg, "title"));
                    row.addProperty("content", str(msg, "content"));
                    row.addProperty("sendTime", msg.get("sendTime").getAsLong());
                    row.addProperty("unread", 0);
                    rows.put(kinds, row);
                }
                if (!msg.get("read").getAsBoolean()) {
                    row.addProperty("unread", row.get("unread").getAsInt() + 1);
                }
            }
            JsonArray list = new JsonArray();
            rows.values().forEach(list::add);
            return list;
        });
        server.register("auth/msg/detail", (req, state) -> {
            List<JsonObject> all = messages(state, req, req.require("msgType"), req.require("kinds"));
            int length = Integer.parseInt(req.require("length"));
            // start is 1-based: start 2 with length 10 returns items 10 to 19, and a page past the
            // end comes back empty.
            int from = (Integer.parseInt(req.require("start")) - 1) * length;
            JsonArray page = new JsonArray();
            for (int i = Math.max(from, 0); i < Math.min(from + length, all.size()); i++) {
                JsonObject detail = new JsonObject();
                detail.addProperty("createTime", all.get(i).get("sendTime").getAsLong());
                detail.addProperty("content", str(all.get(i), "content"));
                page.add(detail);
            }
            for (JsonObject msg : all) {
                msg.addProperty("read", true);
            }
            return page;
        });
        server.register("auth/appnotice/set", (req, state) -> {
            if (!req.require("uid").equals(req.user.get("id").getAsString())) {
                throw new ApiError(40, "用户不符");
            }
            JsonObject setting = JsonParser.parseString(req.require("text")).getAsJsonObject();
            HospitalServer.obj(state, "appNotices").add(req.require("uid"), setting);
            return null;
        });
        server.register("auth/device", (req, state) -> {
            JsonObject device = new JsonObject();
            for (String key : new String[]{"channelId", "deviceId", "type", "devicename", "devicesysversion"}) {
                device.addProperty(key, req.get(key));
            }
            HospitalServer.obj(state, "devices").add(req.user.get("id").getAsString(), device);
            return null;
        });
        server.register("upload/header", (req, state) -> {
            String uid = req.require("uid");
            JsonObject account = null;
            for (JsonElement e : HospitalServer.array(state, "accounts")) {
                if (uid.equals(e.getAsJsonObject().get("id").getAsString())) {
                    account = e.getAsJsonObject();
                }
            }
            if (account == null || req.files.isEmpty()) {
                throw new ApiError(41, "上传失败");
            }
            String url = server.keepFile("header/" + uid + "-" + HospitalServer.nextId(state, "upload") + ".jpg",
                    req.files.get(0).bytes);
            account.addProperty("header", url);
            return url;
        });
        server.register("appUpload", (req, state) -> {
            if (req.files.isEmpty()) {
                throw new ApiError(41, "上传失败");
            }
            List<String> urls = new ArrayList<>();
            for (Part part : req.files) {
                urls.add(server.keepFile("app/" + HospitalServer.nextId(state, "upload") + "-" + part.filename, part.bytes));
            }
            return String.join(",", urls);
        });
        server.register("auth/queues/listQueues", (req, state) -> {
            String idcard = req.require("patientIdentityCardNumber");
            JsonArray list = new JsonArray();
            for (JsonElement e : HospitalServer.array(state, "queues")) {
                if (idcard.equalsIgnoreCase(str(e.getAsJsonObject(), "patientIdentityCardNumber"))) {
                    list.add(e);
                }
            }
            return list;
        });
        server.register("auth/appointment/matchedDepartment", (req, state) -> {
            JsonElement codes = HospitalServer.obj(state, "triage").get(req.require("standardDepartmentCode"));
            JsonArray list = new JsonArray();
            if (codes != null) {
                String hospitalCode = state.getAsJsonObject("hospital").get("orgid").getAsString();
                for (JsonElement code : codes.getAsJsonArray()) {
                    JsonObject dept = new JsonObject();
                    dept.addProperty("departmentCode", code.getAsString());
                    dept.addProperty("departmentName", departmentName(state, code.getAsString()));
                    dept.addProperty("hospitalCode", hospitalCode);
                    dept.addProperty("outpatientTpye", "1");
                    list.add(dept);
                }
            }
            return list;
        });
    }

    /** The account's messages of this type (and kind, unless null), newest first. */
    private static List<JsonObject> messages(JsonObject state, Request req, String msgType, String kinds) {
        List<JsonObject> list = new ArrayList<>();
        String uid = req.user.get("id").getAsString();
        for (JsonElement e : HospitalServer.array(state, "messages")) {
            JsonObject msg = e.getAsJsonObject();
            if (uid.equals(str(msg, "uid")) && msgType.equals(str(msg, "msgType"))
                    && (kinds == null || kinds.equals(str(msg, "kinds")))) {
                list.add(msg);
            }
        }
        list.sort((a, b) -> Long.compare(b.get("sendTime").getAsLong(), a.get("sendTime").getAsLong()));
        return list;
    }

    private static String departmentName(JsonObject state, String code) {
        for (JsonElement group : AppointApi.appoint(state).getAsJsonArray("departments")) {
            for (JsonElement dept : group.getAsJsonObject().getAsJsonArray("child")) {
                if (code.equals(str(dept.getAsJsonObject(), "departmentCode"))) {
                    return str(dept.getAsJsonObject(), "departmentName");
                }
            }
        }
        return "";
    }

}
