/*
 * Stand-in: the health platform of the health kit (com.selverio.healthy) and the device platform of its Bluetooth
 * layer, on the state's "health" and "devices" objects of hospital.json.
 * Health ("health/*", one path per request code of the kit's loader): "itemTypes" (sn, title, classifySn),
 * "records" (one per uploaded device and classify: card, date, device and the values of its items),
 * "suggestions" (per classify sn: text for the high / low / normal state of the reading shown). Uploads are checked against the item types.
 * The knowledge page of a classify ("/h5/mdc/common/knowledge?classifySn=", plain HTML) shows its title and its advice for a normal reading.
 * Devices ("ecard.sem.device.*"): "platform" (devices registered on the platform, matched by Bluetooth name),
 * "dictionary" (Bluetooth name -> device type), "bindings" (the devices bound on each phone).
 */
package com.dallavan.host.server;

import static com.dallavan.host.server.HospitalServer.str;

import com.dallavan.host.server.HospitalServer.ApiError;
import com.dallavan.host.server.HospitalServer.Reply;
import com.dallavan.host.server.HospitalServer.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class HealthApi {

    /** The step classify: the step screens ask for it by this sn and read its cells as plain counts. */
    private static final String STEPS = "013";

    private HealthApi() {
    }

    static void register(HospitalServer server) {
        server.register("health/open", (req, state) -> {
            if (!req.require("openId").equals(str(health(state), "openId"))) {
                throw new ApiError(-2, "无效的openId");
            }
            return null;
        });
        server.register("health/itemTypes", (req, state) -> health(state).getAsJsonArray("itemTypes"));
        server.register("health/records", HealthApi::records);
        server.register("health/upload", HealthApi::upload);
        server.register("health/delete", (req, state) -> {
            String id = req.require("id");
            JsonArray records = HospitalServer.array(health(state), "records");
            for (int i = 0; i < records.size(); i++) {
                if (id.equals(str(records.get(i).getAsJsonObject(), "id"))) {
                    records.remove(i);
                    return null;
                }
            }
            throw new ApiError(-2, "记录不存在");
        });
        server.register("health/lastValues", HealthApi::lastValues);
        server.register("health/recent", HealthApi::recent);
        server.register("health/suggest", HealthApi::suggest);

        server.registerPlain("/h5/mdc/common/knowledge", exchange -> {
            Map<String, String> query = new HashMap<>();
            HospitalServer.readForm(exchange.getRequestURI().getRawQuery(), query);
            String classify = query.getOrDefault("classifySn", "");
            JsonObject texts = HospitalServer.obj(health(server.state()), "suggestions").getAsJsonObject(classify);
            String title = classifyTitle(server.state(), classify) + "知识";
            HospitalServer.send(exchange, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h3>" + title + "</h3><p>" + (texts == null ? "暂无内容" : str(texts, "normal")) + "</p></body></html>");
        });

        server.register("ecard.sem.device.dictionary", (req, state) -> devices(state).getAsJsonArray("dictionary"));
        server.register("ecard.sem.device.list", (req, state) -> {
            JsonArray list = new JsonArray();
            for (JsonElement b : HospitalServer.array(devices(state), "bindings")) {
                if (req.require("devicesn").equals(str(b.getAsJsonObject(), "devicesn"))) {
                    list.add(b);
                }
            }
            return list;
        });
        server.register("ecard.sem.device.register", HealthApi::registerDevice);
        server.register("ecard.sem.device.unregister", (req, state) -> {
            String btaddr = req.require("btaddr");
            String devicesn = req.require("devicesn");
            JsonArray bindings = HospitalServer.array(devices(state), "bindings");
            for (int i = 0; i < bindings.size(); i++) {
                JsonObject b = bindings.get(i).getAsJsonObject();
                if (btaddr.equalsIgnoreCase(str(b, "deviceaddress")) && devicesn.equals(str(b, "devicesn"))) {
                    bindings.remove(i);
                    return null;
                }
            }
            throw new ApiError(404, "该设备未绑定");
        });
    }

    static JsonObject health(JsonObject state) {
        return HospitalServer.obj(state, "health");
    }

    static JsonObject devices(JsonObject state) {
        return HospitalServer.obj(state, "devices");
    }


    private static JsonObject itemType(JsonObject state, String sn) {
        for (JsonElement t : health(state).getAsJsonArray("itemTypes")) {
            if (sn.equals(str(t.getAsJsonObject(), "sn"))) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean ofCard(JsonObject record, Request req) {
        return req.get("cardNo").equals(str(record, "card_no")) && req.get("cardType").equals(str(record, "card_type"));
    }

    /** The card's records, newest first. */
    private static List<JsonObject> recordsOf(JsonObject state, Request req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : HospitalServer.array(health(state), "records")) {
            if (ofCard(e.getAsJsonObject(), req)) {
                list.add(e.getAsJsonObject());
            }
        }
        list.sort((a, b) -> str(b, "measure_date").compareTo(str(a, "measure_date")));
        return list;
    }

    /**
     * 1543: a classify's records in [startTime, endTime] (either may be empty), a page at a time. Each dataMap cell is
     * a JSON text (title, value, lower, upper), but a step count or a picture's URL is the plain value.
     */
    private static Object records(Request req, JsonObject state) throws ApiError {
        String classifySn = req.require("classifySn");
        String start = req.get("startTime");
        String end = req.get("endTime");
        int page = Math.max(1, Integer.parseInt(req.require("page")));
        int rows = Math.max(1, Integer.parseInt(req.require("rows")));
        List<JsonObject> matched = new ArrayList<>();
        for (JsonObject r : recordsOf(state, req)) {
            String date = str(r, "measure_date");
            if (classifySn.equals(str(r, "classify_sn")) && (start.isEmpty() || date.compareTo(start) >= 0)
                    && (end.isEmpty() || date.compareTo(end) <= 0)) {
                matched.add(r);
            }
        }
        JsonArray data = new JsonArray();
        int from = (page - 1) * rows;
        for (int i = from; i < Math.min(matched.size(), from + rows); i++) {
            JsonObject view = matched.get(i).deepCopy();
            JsonObject dataMap = new JsonObject();
            for (JsonElement v : view.getAsJsonArray("items")) {
                JsonObject item = v.getAsJsonObject();
                JsonObject cell = new JsonObject();
                cell.addProperty("title", str(item, "itemTitle"));
                cell.addProperty("value", str(item, "measureValue"));
                cell.addProperty("lower", str(item, "lower"));
                cell.addProperty("upper", str(item, "upper"));
                String value = str(item, "measureValue");
                boolean plain = STEPS.equals(classifySn) || value.startsWith("http");
                dataMap.addProperty(str(item, "itemSn"), plain ? value : cell.toString());
            }
            view.remove("items");
            view.add("dataMap", dataMap);
            data.add(view);
        }
        return Reply.of("成功", data, from + rows < matched.size() ? "more" : "");
    }

    /** 1542: each device's items, grouped by the classify of their item type, become records. */
    private static Object upload(Request req, JsonObject state) throws ApiError {
        String cardNo = req.require("cardNo");
        String cardType = req.require("cardType");
        JsonArray devices = JsonParser.parseString(req.require("devices")).getAsJsonArray();
        List<JsonObject> created = new ArrayList<>();
        for (JsonElement d : devices) {
            JsonObject device = d.getAsJsonObject();
            String date = str(device, "measureDate").isEmpty() ? req.get("measureDate") : str(device, "measureDate");
            if (date.isEmpty()) {
                throw new ApiError(-2, "缺少测量时间");
            }
            JsonObject byClassify = new JsonObject();
            for (JsonElement i : device.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject();
                JsonObject type = itemType(state, str(item, "itemSn"));
                if (type == null || !str(type, "title").equals(str(item, "itemTitle"))) {
                    throw new ApiError(-2, "未知的检测项目" + str(item, "itemTitle"));
                }
                if (str(item, "measureValue").isEmpty()) {
                    throw new ApiError(-2, "缺少测量值");
                }
                String classify = str(type, "classifySn");
                if (!byClassify.has(classify)) {
                    JsonObject record = new JsonObject();
                    record.addProperty("id", String.valueOf(HospitalServer.nextId(state, "healthRecord")));
                    record.addProperty("card_no", cardNo);
                    record.addProperty("card_type", cardType);
                    record.addProperty("name", req.get("name"));
                    record.addProperty("mobile", req.get("mobile"));
                    record.addProperty("classify_sn", classify);
                    record.addProperty("measure_date", date);
                    record.addProperty("device_sn", str(device, "deviceSn"));
                    record.addProperty("device_id", str(device, "deviceSn"));
                    record.addProperty("device_title", str(device, "deviceTitle"));
                    record.addProperty("device_model", str(device, "deviceModel"));
                    record.addProperty("inputer", str(device, "inputer").isEmpty() ? req.get("inputer") : str(device, "inputer"));
                    record.add("items", new JsonArray());
                    byClassify.add(classify, record);
                    created.add(record);
                }
                byClassify.getAsJsonObject(classify).getAsJsonArray("items").add(item.deepCopy());
            }
        }
        for (JsonObject record : created) {
            HospitalServer.array(health(state), "records").add(record);
        }
        return null;
    }

    /** 1548: the newest value of each item, one row per classify (only the one asked for when given), plain values. */
    private static Object lastValues(Request req, JsonObject state) {
        String classifySn = req.get("classifySn");
        JsonObject rows = new JsonObject();
        for (JsonObject r : recordsOf(state, req)) {
            String classify = str(r, "classify_sn");
            if (classifySn.isEmpty() || classifySn.equals(classify)) {
                if (!rows.has(classify)) {
                    JsonObject last = new JsonObject();
                    last.addProperty("classify_sn", classify);
                    last.add("dataMap", new JsonObject());
                    rows.add(classify, last);
                }
                JsonObject dataMap = rows.getAsJsonObject(classify).getAsJsonObject("dataMap");
                for (JsonElement v : r.getAsJsonArray("items")) {
                    JsonObject item = v.getAsJsonObject();
                    if (!dataMap.has(str(item, "itemSn"))) {
                        dataMap.addProperty(str(item, "itemSn"), str(item, "measureValue"));
                    }
                }
            }
        }
        JsonArray data = new JsonArray();
        rows.entrySet().forEach(row -> data.add(row.getValue()));
        return data;
    }

    /** 1590: the records of one day (yyyy-MM-dd), by classify, newest first. */
    private static Object recent(Request req, JsonObject state) throws ApiError {
        String date = req.require("date");
        JsonObject byClassify = new JsonObject();
        JsonArray data = new JsonArray();
        for (JsonObject r : recordsOf(state, req)) {
            if (!str(r, "measure_date").startsWith(date)) {
                continue;
            }
            String classify = str(r, "classify_sn");
            if (!byClassify.has(classify)) {
                JsonObject group = new JsonObject();
                group.addProperty("classifySn", classify);
                group.addProperty("classifyTitle", classifyTitle(state, classify));
                group.add("items", new JsonArray());
                byClassify.add(classify, group);
                data.add(group);
            }
            for (JsonElement v : r.getAsJsonArray("items")) {
                JsonObject item = v.getAsJsonObject().deepCopy();
                item.addProperty("deviceSn", str(r, "device_sn"));
                item.addProperty("measureDate", str(r, "measure_date"));
                item.addProperty("measureTip", str(item, "measureTip")); // "" for an item with no rating (a picture)
                byClassify.getAsJsonObject(classify).getAsJsonArray("items").add(item);
            }
        }
        return data;
    }

    private static String classifyTitle(JsonObject state, String classify) {
        JsonElement title = HospitalServer.obj(health(state), "classifies").get(classify);
        return title == null ? classify : title.getAsString();
    }

    /** 1592: the advice of a classify for the state of the reading shown: 0 normal, 1 high, 2 low (3: none). */
    private static Object suggest(Request req, JsonObject state) throws ApiError {
        String classifySn = req.require("classifySn");
        String[] states = {"normal", "high", "low"};
        int index = Integer.parseInt(req.require("state"));
        JsonObject texts = HospitalServer.obj(health(state), "suggestions").getAsJsonObject(classifySn);
        JsonObject reply = new JsonObject();
        reply.addProperty("suggest", texts == null || index < 0 || index >= states.length
                ? "暂无建议" : str(texts, states[index]));
        return reply;
    }

    /** ecard.sem.device.register: binds a Bluetooth address on the platform device that its name matches. */
    private static Object registerDevice(Request req, JsonObject state) throws ApiError {
        String devicesn = req.require("devicesn");
        String btname = req.require("btname");
        String btaddr = req.require("btaddr");
        String dvid = req.get("dvid");
        for (JsonElement b : HospitalServer.array(devices(state), "bindings")) {
            if (btaddr.equalsIgnoreCase(str(b.getAsJsonObject(), "deviceaddress"))
                    && devicesn.equals(str(b.getAsJsonObject(), "devicesn"))) {
                throw new ApiError(409, "该设备已经绑定");
            }
        }
        JsonArray candidates = new JsonArray();
        for (JsonElement p : devices(state).getAsJsonArray("platform")) {
            JsonObject device = p.getAsJsonObject();
            if (btname.contains(str(device, "btname")) && (dvid.isEmpty() || dvid.equals(str(device, "id")))) {
                candidates.add(device);
            }
        }
        if (candidates.size() == 0) {
            throw new ApiError(403, "设备未在平台注册");
        }
        if (candidates.size() > 1) {
            return candidates;
        }
        JsonObject device = candidates.get(0).getAsJsonObject();
        JsonObject binding = new JsonObject();
        binding.addProperty("devicesn", devicesn);
        binding.addProperty("btcode", btname);
        binding.addProperty("deviceaddress", btaddr);
        binding.addProperty("bind", str(device, "bind"));
        binding.addProperty("dvtype", str(device, "dvtype"));
        binding.addProperty("model", str(device, "model"));
        binding.addProperty("createdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        HospitalServer.array(devices(state), "bindings").add(binding);
        return null;
    }
}
