/*
 * Stand-in: the hospital API's bills and records endpoints (outpatient bills to pay and paid invoices,
 * inpatient stays with their deposits and daily bills, visit-card accounts with their records, check and
 * inspection reports, outpatient costs) on the state's keys "outpatientBills", "invoices",
 * "stays", "checkReports" and "inspectionReports" of hospital.json. Seed dates are kept as
 * "daysAgo" (plus "time") and read relative to today; what the app adds carries absolute times.
 * Card accounts are AppointApi's "hisAccounts" (balance per patientCode); their "records" are listed here.
 * settle(...) applies a paid order to this state (bills paid, deposit, recharge): the payment stand-in
 * calls it only when an order is paid, so an unpaid attempt changes nothing here.
 */
package com.dallavan.host.server;

import static com.dallavan.host.server.HospitalServer.str;

import com.dallavan.host.server.HospitalServer.ApiError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class PayApi {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private PayApi() {
    }

    static void register(HospitalServer server) {
        // ---- outpatient bills
        server.register("auth/diagnosispayment/listPayment", (req, state) -> {
            Set<String> codes = codes(req.require("patientCode"));
            JsonArray result = new JsonArray();
            for (String code : codes) {
                JsonArray costItems = new JsonArray();
                for (JsonObject bill : each(state, "outpatientBills")) {
                    if (code.equals(str(bill, "patientCode")) && !bool(bill, "paid")) {
                        costItems.add(unpaidView(bill));
                    }
                }
                if (costItems.size() > 0) {
                    JsonObject card = new JsonObject();
                    card.addProperty("patientMedicalCardType", 1);
                    card.addProperty("patientMedicalCardNumber", code);
                    card.add("costItems", costItems);
                    result.add(card);
                }
            }
            return result;
        });
        server.register("auth/diagnosispayment/paymentBudget", (req, state) -> {
            BigDecimal amount = BigDecimal.ZERO;
            for (String id : req.require("identificationNumbers").split(",")) {
                JsonObject bill = bill(state, id);
                if (bill == null || bool(bill, "paid")) {
                    throw new ApiError(20, "缴费项目不存在或已支付: " + id);
                }
                amount = amount.add(billTotal(bill));
            }
            JsonObject result = new JsonObject();
            result.addProperty("amount", money(amount));
            result.addProperty("invoiceNumber", "FP" + HospitalServer.nextId(state, "invoice"));
            return result;
        });
        server.register("auth/diagnosispayment/listPaymented", (req, state) -> {
            Set<String> codes = codes(req.require("patientCode"));
            String status = req.get("diaStatus");
            String today = LocalDate.now().format(DAY);
            JsonArray result = new JsonArray();
            List<JsonObject> invoices = each(state, "invoices");
            invoices.sort((a, b) -> time(b).compareTo(time(a)));
            for (JsonObject invoice : invoices) {
                if (!codes.contains(str(invoice, "patientCode"))) {
                    continue;
                }
                String time = time(invoice);
                if ("1".equals(status) && !time.startsWith(today)) {
                    continue;
                }
                BigDecimal amount = BigDecimal.ZERO;
                JsonArray costList = new JsonArray();
                for (JsonElement id : invoice.getAsJsonArray("identificationNumbers")) {
                    JsonObject bill = bill(state, id.getAsString());
                    amount = amount.add(billTotal(bill));
                    for (JsonObject item : each(bill, "items")) {
                        if ("2".equals(status) && bool(item, "executed")) {
                            continue;
                        }
                        JsonObject cost = new JsonObject();
                        cost.addProperty("costName", str(item, "mergingName"));
                        cost.addProperty("execute", str(item, "execute"));
                        cost.addProperty("executed", bool(item, "executed"));
                        costList.add(cost);
                    }
                }
                if (costList.size() == 0) {
                    continue;
                }
                JsonObject view = new JsonObject();
                view.addProperty("amount", money(amount));
                view.addProperty("patientName", str(invoice, "patientName"));
                view.addProperty("invoiceNumber", str(invoice, "invoiceNumber"));
                view.addProperty("costdate", time);
                view.addProperty("pay", !bool(invoice, "voided"));
                view.add("costList", costList);
                result.add(view);
            }
            return result;
        });
        server.register("auth/outpatient/listOutpatientExpenses", (req, state) -> {
            Set<String> codes = codes(req.require("patientCode"));
            JsonArray result = new JsonArray();
            for (JsonObject bill : each(state, "outpatientBills")) {
                if (codes.contains(str(bill, "patientCode")) && bool(bill, "paid")) {
                    result.add(costView(bill));
                }
            }
            return result;
        });

        // ---- inpatient stays
        server.register("auth/hospitalization/getBalance", (req, state) -> {
            for (JsonObject stay : stays(state, req.require("patientCode"))) {
                if (!stay.has("outDaysAgo")) {
                    BigDecimal fee = stayFee(stay);
                    JsonObject result = new JsonObject();
                    result.addProperty("inHospitalRecordNumber", str(stay, "inHospitalRecordNumber"));
                    result.addProperty("inHospitalRecordCode", str(stay, "inHospitalRecordCode"));
                    result.addProperty("payedAmount", fee);
                    result.addProperty("surplusAmount", deposits(stay).subtract(fee));
                    return result;
                }
            }
            return null;
        });
        server.register("auth/hospitalization/listPaymentHistory", (req, state) -> {
            JsonObject stay = stay(state, req.require("inHospitalRecordNumber"));
            int pageNo = Integer.parseInt(req.require("pageNo"));
            int pageSize = Integer.parseInt(req.require("pageSize"));
            List<JsonObject> deposits = each(stay, "deposits");
            deposits.sort((a, b) -> time(b).compareTo(time(a)));
            JsonArray page = new JsonArray();
            for (int i = (pageNo - 1) * pageSize; i < Math.min(deposits.size(), pageNo * pageSize); i++) {
                JsonObject record = new JsonObject();
                record.addProperty("payAmount", new BigDecimal(str(deposits.get(i), "payAmount")));
                record.addProperty("payTime", time(deposits.get(i)));
                record.addProperty("payMode", deposits.get(i).get("payMode").getAsInt());
                page.add(record);
            }
            JsonObject result = new JsonObject();
            result.add("paymentRecord", page);
            JsonArray list = new JsonArray();
            list.add(result);
            return list;
        });
        server.register("auth/onedaybill/listBill", (req, state) -> {
            LocalDate date = LocalDate.parse(req.require("costDate"), DAY);
            JsonArray result = new JsonArray();
            for (JsonObject stay : stays(state, req.require("patientCode"))) {
                LocalDate in = LocalDate.now().minusDays(stay.get("inDaysAgo").getAsInt());
                LocalDate out = stay.has("outDaysAgo") ? LocalDate.now().minusDays(stay.get("outDaysAgo").getAsInt()) : LocalDate.now();
                if (date.isBefore(in) || date.isAfter(out)) {
                    continue;
                }
                JsonObject bill = stayView(stay);
                List<JsonObject> items = dayItems(stay, date);
                bill.addProperty("totalCost", sum(items));
                bill.add("mainCostList", groups(items));
                result.add(bill);
            }
            return result;
        });
        server.register("auth/hospitalization/listHospitalizationRecord", (req, state) -> {
            JsonArray result = new JsonArray();
            for (JsonObject stay : stays(state, req.require("patientCode"))) {
                if (stay.has("outDaysAgo")) {
                    result.add(stayView(stay));
                }
            }
            return result;
        });
        server.register("auth/hospitalization/listHospitalizationPaymentDate", (req, state) -> {
            JsonObject stay = stay(state, req.require("inHospitalRecordNumber"));
            JsonObject view = stayView(stay);
            view.addProperty("inDate", LocalDate.now().minusDays(stay.get("inDaysAgo").getAsInt()).format(DAY) + " 00:00:00");
            view.addProperty("inDays", stay.get("inDaysAgo").getAsInt() - (stay.has("outDaysAgo") ? stay.get("outDaysAgo").getAsInt() : 0));
            view.addProperty("settleType", str(stay, "settleType"));
            Set<String> days = new TreeSet<>();
            for (JsonObject day : each(stay, "days")) {
                days.add(LocalDate.now().minusDays(day.get("daysAgo").getAsInt()).format(DAY));
            }
            JsonArray dailyList = new JsonArray();
            for (String day : days) {
                JsonObject daily = new JsonObject();
                daily.addProperty("costDate", day);
                dailyList.add(daily);
            }
            view.add("dailyList", dailyList);
            JsonArray result = new JsonArray();
            result.add(view);
            return result;
        });
        server.register("auth/hospitalization/listHospitalizationPayment", (req, state) -> {
            JsonObject stay = stay(state, req.require("inHospitalRecordNumber"));
            JsonArray result = new JsonArray();
            for (JsonObject item : dayItems(stay, LocalDate.parse(req.require("costDate"), DAY))) {
                JsonObject view = new JsonObject();
                view.addProperty("itemNumber", item.get("costQuantity").getAsInt());
                view.addProperty("itemName", str(item, "costName"));
                view.addProperty("itemUnit", str(item, "costUnit"));
                view.addProperty("itemPrice", new BigDecimal(str(item, "costUnitPrice")));
                view.addProperty("itemTotalFee", subtotal(item));
                result.add(view);
            }
            return result;
        });

        // ---- visit-card account (auth/hisaccount/queryAccount is AppointApi's; it lists consumptionDetail(..))
        server.register("auth/hisaccount/unpaidAmount", (req, state) -> {
            String code = req.require("patientCode");
            BigDecimal unpaid = BigDecimal.ZERO;
            for (JsonObject bill : each(state, "outpatientBills")) {
                if (code.equals(str(bill, "patientCode")) && !bool(bill, "paid")) {
                    unpaid = unpaid.add(billTotal(bill));
                }
            }
            BigDecimal balance = new BigDecimal(str(account(state, code), "accountBalance"));
            JsonObject result = new JsonObject();
            result.addProperty("unpaidAmount", money(unpaid));
            result.addProperty("accountBalance", money(balance));
            result.addProperty("paymentAmount", money(unpaid.subtract(balance).max(BigDecimal.ZERO)));
            return result;
        });

        // ---- reports
        server.register("auth/checkreport/listCheckReport", (req, state) -> reports(state, "checkReports", req, "checkTime"));
        server.register("auth/inspectionreport/listInspectionReport", (req, state) -> reports(state, "inspectionReports", req, "inspectTime"));
    }

    /**
     * Applies a paid order's business (its pay body as the app built it) to the state: busType "2" marks the
     * bills paid under its invoice, "3" tops up the card account, "4" adds a deposit to the stay.
     * payType is the gateway's code (2 Alipay, 3 WeChat, 4 UnionPay).
     */
    public static void settle(JsonObject state, JsonObject body, double amount, String tradeNo, int payType) throws ApiError {
        String now = LocalDateTime.now().format(SECOND);
        int payMode = payType - 1;
        switch (str(body, "busType")) {
            case "2": {
                JsonObject invoice = new JsonObject();
                invoice.addProperty("invoiceNumber", str(body, "invoiceNumber"));
                invoice.addProperty("time", now);
                JsonArray ids = new JsonArray();
                for (String id : str(body, "identificationNumbers").split(",")) {
                    JsonObject bill = bill(state, id);
                    bill.addProperty("paid", true);
                    invoice.addProperty("patientCode", str(bill, "patientCode"));
                    invoice.addProperty("patientName", str(bill, "patientName"));
                    ids.add(id);
                }
                invoice.add("identificationNumbers", ids);
                HospitalServer.array(state, "invoices").add(invoice);
                break;
            }
            case "3": {
                JsonObject record = new JsonObject();
                record.addProperty("itemName", "账户充值");
                record.addProperty("itemAmount", money(BigDecimal.valueOf(amount)));
                record.addProperty("time", now);
                record.addProperty("tradeNo", tradeNo);
                record.addProperty("payMode", payMode);
                JsonObject account = account(state, str(body, "patientCode"));
                account.addProperty("accountBalance", money(new BigDecimal(str(account, "accountBalance")).add(BigDecimal.valueOf(amount))));
                if (!account.has("records")) {
                    account.add("records", new JsonArray());
                }
                account.getAsJsonArray("records").add(record);
                break;
            }
            case "4": {
                JsonObject deposit = new JsonObject();
                deposit.addProperty("payAmount", money(BigDecimal.valueOf(amount)));
                deposit.addProperty("time", now);
                deposit.addProperty("payMode", payMode);
                deposit.addProperty("tradeNo", tradeNo);
                stay(state, str(body, "inHospitalRecordNumber")).getAsJsonArray("deposits").add(deposit);
                break;
            }
            default:
                break;
        }
    }

    // ---- outpatient helpers

    private static JsonObject bill(JsonObject state, String id) {
        for (JsonObject bill : each(state, "outpatientBills")) {
            if (id.equals(str(bill, "identificationNumber"))) {
                return bill;
            }
        }
        return null;
    }

    /** A detail line costs quantity × unit price; a merged item the sum of its lines; a bill the sum of its items. */
    private static BigDecimal lineCost(JsonObject detail) {
        return new BigDecimal(str(detail, "amount")).multiply(new BigDecimal(str(detail, "price")));
    }

    private static BigDecimal itemCost(JsonObject item) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject detail : each(item, "details")) {
            total = total.add(lineCost(detail));
        }
        return total;
    }

    private static BigDecimal billTotal(JsonObject bill) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject item : each(bill, "items")) {
            total = total.add(itemCost(item));
        }
        return total;
    }

    private static JsonObject unpaidView(JsonObject bill) {
        JsonObject view = new JsonObject();
        view.addProperty("identificationNumber", str(bill, "identificationNumber"));
        view.addProperty("departmentName", str(bill, "departmentName"));
        view.addProperty("doctorName", str(bill, "doctorName"));
        view.addProperty("costdate", time(bill).substring(0, 10));
        view.addProperty("totalCost", money(billTotal(bill)));
        view.addProperty("reviewSign", str(bill, "reviewSign"));
        JsonArray merging = new JsonArray();
        for (JsonObject item : each(bill, "items")) {
            JsonObject m = new JsonObject();
            m.addProperty("mergingCode", str(item, "mergingCode"));
            m.addProperty("mergingName", str(item, "mergingName"));
            m.addProperty("mergingSubtota", money(itemCost(item)));
            JsonArray details = new JsonArray();
            int number = 1;
            for (JsonObject detail : each(item, "details")) {
                JsonObject d = new JsonObject();
                d.addProperty("itemNumber", number++);
                d.addProperty("amount", str(detail, "amount"));
                d.addProperty("unit", str(detail, "unit"));
                d.addProperty("costName", str(detail, "costName"));
                d.addProperty("price", detail.get("price").getAsInt());
                d.addProperty("specifications", str(detail, "specifications"));
                details.add(d);
            }
            m.add("detailsItems", details);
            merging.add(m);
        }
        view.add("mergingItems", merging);
        return view;
    }

    private static JsonObject costView(JsonObject bill) {
        JsonObject view = new JsonObject();
        view.addProperty("costAmount", money(billTotal(bill)));
        view.addProperty("costDate", time(bill).substring(0, 10));
        JsonArray groups = new JsonArray();
        for (JsonObject item : each(bill, "items")) {
            JsonObject group = new JsonObject();
            group.addProperty("itemName", str(item, "mergingName"));
            group.addProperty("itmeAmount", money(itemCost(item)));
            JsonArray details = new JsonArray();
            for (JsonObject detail : each(item, "details")) {
                JsonObject d = new JsonObject();
                d.addProperty("detailName", str(detail, "costName"));
                d.addProperty("detailAmount", money(lineCost(detail)));
                d.addProperty("detailQuantity", str(detail, "amount"));
                d.addProperty("detailUnit", str(detail, "unit"));
                details.add(d);
            }
            group.add("itmeDetails", details);
            groups.add(group);
        }
        view.add("costDetails", groups);
        return view;
    }

    // ---- stay helpers

    private static List<JsonObject> stays(JsonObject state, String patientCode) {
        Set<String> codes = codes(patientCode);
        List<JsonObject> stays = new ArrayList<>();
        for (JsonObject stay : each(state, "stays")) {
            if (codes.contains(str(stay, "patientCode"))) {
                stays.add(stay);
            }
        }
        return stays;
    }

    private static JsonObject stay(JsonObject state, String number) throws ApiError {
        for (JsonObject stay : each(state, "stays")) {
            if (number.equals(str(stay, "inHospitalRecordNumber"))) {
                return stay;
            }
        }
        throw new ApiError(21, "未查询到住院信息");
    }

    private static BigDecimal subtotal(JsonObject item) {
        return new BigDecimal(str(item, "costQuantity")).multiply(new BigDecimal(str(item, "costUnitPrice")));
    }

    private static BigDecimal sum(List<JsonObject> items) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject item : items) {
            total = total.add(subtotal(item));
        }
        return total;
    }

    private static List<JsonObject> dayItems(JsonObject stay, LocalDate date) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject day : each(stay, "days")) {
            if (LocalDate.now().minusDays(day.get("daysAgo").getAsInt()).equals(date)) {
                items.addAll(each(day, "items"));
            }
        }
        return items;
    }

    private static BigDecimal stayFee(JsonObject stay) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject day : each(stay, "days")) {
            total = total.add(sum(each(day, "items")));
        }
        return total;
    }

    private static BigDecimal deposits(JsonObject stay) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject deposit : each(stay, "deposits")) {
            total = total.add(new BigDecimal(str(deposit, "payAmount")));
        }
        return total;
    }

    /** A day's items grouped by charge class, in first-seen order, each with its amount. */
    private static JsonArray groups(List<JsonObject> items) {
        Map<String, List<JsonObject>> byCharge = new LinkedHashMap<>();
        for (JsonObject item : items) {
            byCharge.computeIfAbsent(str(item, "chargeName"), c -> new ArrayList<>()).add(item);
        }
        JsonArray groups = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> charge : byCharge.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("chargeName", charge.getKey());
            group.addProperty("amount", sum(charge.getValue()));
            JsonArray costList = new JsonArray();
            for (JsonObject item : charge.getValue()) {
                JsonObject cost = new JsonObject();
                cost.addProperty("costName", str(item, "costName"));
                cost.addProperty("costUnit", str(item, "costUnit"));
                cost.addProperty("costQuantity", new BigDecimal(str(item, "costQuantity")));
                cost.addProperty("costUnitPrice", new BigDecimal(str(item, "costUnitPrice")));
                cost.addProperty("costSubtotal", subtotal(item));
                costList.add(cost);
            }
            group.add("costList", costList);
            groups.add(group);
        }
        return groups;
    }

    private static JsonObject stayView(JsonObject stay) {
        BigDecimal fee = stayFee(stay);
        JsonObject view = new JsonObject();
        for (String key : new String[]{"inHospitalRecordNumber", "inHospitalRecordCode", "patientName", "departmentName", "bedNumber"}) {
            view.addProperty(key, str(stay, key));
        }
        view.addProperty("status", stay.has("outDaysAgo") ? 2 : 1);
        view.addProperty("inDate", LocalDate.now().minusDays(stay.get("inDaysAgo").getAsInt()).format(DAY));
        view.addProperty("outDate", stay.has("outDaysAgo") ? LocalDate.now().minusDays(stay.get("outDaysAgo").getAsInt()).format(DAY) : "");
        view.addProperty("totalFee", fee);
        view.addProperty("balance", deposits(stay).subtract(fee));
        view.addProperty("credit", 0);
        return view;
    }

    // ---- account helpers

    /** An account's records, newest first, grouped by month "yyyy-MM" as queryAccount answers them. */
    public static JsonArray consumptionDetail(JsonObject account) {
        List<JsonObject> records = each(account, "records");
        records.sort((a, b) -> time(b).compareTo(time(a)));
        Map<String, JsonArray> months = new LinkedHashMap<>();
        for (JsonObject record : records) {
            String time = time(record);
            JsonObject item = new JsonObject();
            item.addProperty("itemName", str(record, "itemName"));
            item.addProperty("itemAmount", money(new BigDecimal(str(record, "itemAmount"))));
            item.addProperty("itemTime", time.substring(0, 16));
            item.addProperty("tradeNo", str(record, "tradeNo"));
            item.addProperty("payMode", record.has("payMode") ? record.get("payMode").getAsInt() : 0);
            months.computeIfAbsent(time.substring(0, 7), m -> new JsonArray()).add(item);
        }
        JsonArray detail = new JsonArray();
        for (Map.Entry<String, JsonArray> month : months.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("consumptionDate", month.getKey());
            group.add("consumptionItems", month.getValue());
            detail.add(group);
        }
        return detail;
    }

    /** The card account of this patient code in AppointApi's "hisAccounts" (a new empty one when it has none yet). */
    private static JsonObject account(JsonObject state, String patientCode) {
        JsonObject accounts = HospitalServer.obj(state, "hisAccounts");
        if (!accounts.has(patientCode)) {
            JsonObject account = new JsonObject();
            account.addProperty("cardNumber", patientCode);
            account.addProperty("accountBalance", "0.00");
            accounts.add(patientCode, account);
        }
        return accounts.getAsJsonObject(patientCode);
    }

    // ---- report helpers

    private static JsonArray reports(JsonObject state, String key, HospitalServer.Request req, String timeKey) throws ApiError {
        Set<String> codes = codes(req.require("patientCode"));
        String source = req.get("source");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject report : each(state, key)) {
            if (codes.contains(str(report, "patientCode")) && source.equals(str(report, "source"))) {
                found.add(report);
            }
        }
        found.sort((a, b) -> time(b).compareTo(time(a)));
        JsonArray result = new JsonArray();
        for (JsonObject report : found) {
            JsonObject view = report.deepCopy();
            view.remove("patientCode");
            view.remove("source");
            view.remove("daysAgo");
            view.remove("time");
            view.addProperty(timeKey, time(report));
            view.addProperty("reportTime", LocalDateTime.parse(time(report), SECOND).plusHours(2).format(SECOND));
            result.add(view);
        }
        return result;
    }

    // ---- plain helpers

    /** "A,B" (several cards of one patient) or "A". */
    private static Set<String> codes(String patientCode) {
        return new TreeSet<>(Arrays.asList(patientCode.split(",")));
    }

    /** The record's time "yyyy-MM-dd HH:mm:ss": its absolute "time", or "daysAgo" days before today at its "time" of day. */
    private static String time(JsonObject o) {
        String time = o.has("time") ? o.get("time").getAsString() : "09:00";
        if (!o.has("daysAgo")) {
            return time;
        }
        String clock = time.length() == 5 ? time + ":00" : time;
        return LocalDate.now().minusDays(o.get("daysAgo").getAsInt()).format(DAY) + " " + clock;
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static List<JsonObject> each(JsonObject parent, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (parent != null && parent.has(key) && parent.get(key).isJsonArray()) {
            for (JsonElement e : parent.getAsJsonArray(key)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }


    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }
}
