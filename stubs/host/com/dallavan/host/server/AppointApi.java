/*
 * Stand-in: the hospital API's appointment endpoints (auth/appointment/*) and the account balance query
 * (auth/hisaccount/queryAccount) on the state's "appoint" object (departments, doctors, schedules with their
 * numbers), "appointRecords" array and "hisAccounts" object (balance per patientCode) of hospital.json.
 * Seed dates are day offsets from today ("day"), turned into dates on first use after the state is loaded.
 * Booking takes one of a number's places and creates a record; cancelling gives the place back.
 */
package com.dallavan.host.server;

import static com.dallavan.host.server.HospitalServer.str;

import com.dallavan.host.server.HospitalServer.ApiError;
import com.dallavan.host.server.HospitalServer.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Every handler except the balance query first checks hospitalCode against the hospital's orgid.
 * Every lookup goes through appoint, which rewrites schedule and record day offsets as yyyy-MM-dd
 * dates and then sets a resolved flag, so the rewrite runs once per loaded state; a record's times
 * get that date put in front. Doctor lists and home pages keep only schedules with offsets 0 to 6.
 * A doctor's sourceState is "1" when any unstopped schedule has places left, "3" when every
 * schedule is stopped, and "2" otherwise, so no schedules at all gives "2".
 */
public final class AppointApi {

    /** Days of the schedule cycle, today included. */
    static final int CYCLE_DAYS = 7;
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private AppointApi() {
    }

    static void register(HospitalServer server) {
        server.register("auth/appointment/listDepartment", (req, state) -> {
            checkHospital(req, state);
            return appoint(state).getAsJsonArray("departments");
        });
        server.register("auth/appointment/listScheduleCycle", (req, state) -> {
            checkHospital(req, state);
            JsonArray days = new JsonArray();
            for (int day = 0; day < CYCLE_DAYS; day++) {
                Calendar cal = dayOf(day);
                JsonObject date = new JsonObject();
                date.addProperty("date", format(cal.getTime()));
                date.addProperty("week", cal.get(Calendar.DAY_OF_WEEK) - 1);
                date.addProperty("weekOfDay", day == 0 ? "今日" : WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1]);
                days.add(date);
            }
            return days;
        });
        server.register("auth/appointment/listDoctor", (req, state) -> {
            checkHospital(req, state);
            String dept = req.require("departmentCode");
            String date = req.get("scheduleDate");
            JsonArray doctors = new JsonArray();
            for (JsonElement e : appoint(state).getAsJsonArray("doctors")) {
                JsonObject doctor = e.getAsJsonObject();
                if (!dept.equals(str(doctor, "departmentCode"))) {
                    continue;
                }
                JsonArray schedules = schedulesOf(state, str(doctor, "doctorCode"), date.isEmpty() ? null : date);
                if (!date.isEmpty() && schedules.size() == 0) {
                    continue;
                }
                JsonObject vo = doctor.deepCopy();
                vo.addProperty("sourceState", sourceState(schedules));
                vo.addProperty("regFee", schedules.size() > 0 ? schedules.get(0).getAsJsonObject().get("regFee").getAsInt() : 0);
                if (schedules.size() > 0) {
                    vo.addProperty("visitAddress", str(schedules.get(0).getAsJsonObject(), "visitAddress"));
                }
                doctors.add(vo);
            }
            return doctors;
        });
        server.register("auth/appointment/getDoctorHomePage", (req, state) -> {
            checkHospital(req, state);
            JsonObject doctor = doctor(state, req.require("doctorCode"));
            JsonObject vo = doctor.deepCopy();
            JsonObject dept = department(state, str(doctor, "departmentCode"));
            vo.addProperty("departmentName", str(dept, "departmentName"));
            JsonArray list = new JsonArray();
            for (JsonElement e : schedulesOf(state, str(doctor, "doctorCode"), null)) {
                JsonObject s = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("scheduleDate", str(s, "scheduleDate"));
                item.addProperty("timeFlag", s.get("timeFlag").getAsInt());
                item.addProperty("isStop", s.get("isStop").getAsInt());
                item.addProperty("scheduleCount", left(s));
                item.addProperty("regFee", s.get("regFee").getAsFloat());
                item.addProperty("visitAddress", str(s, "visitAddress"));
                item.addProperty("departmentCode", str(doctor, "departmentCode"));
                item.addProperty("departmentName", str(dept, "departmentName"));
                list.add(item);
            }
            vo.addProperty("sourceState", Integer.parseInt(sourceState(list)));
            vo.add("listSchedule", list);
            return vo;
        });
        server.register("auth/appointment/listNumber", (req, state) -> {
            checkHospital(req, state);
            JsonObject schedule = schedule(state, req.require("doctorCode"), req.require("schedulingDate"),
                    Integer.parseInt(req.require("timeFlag")));
            JsonArray numbers = new JsonArray();
            if (schedule == null || schedule.get("isStop").getAsInt() == 1) {
                return numbers;
            }
            for (JsonElement e : schedule.getAsJsonArray("numbers")) {
                JsonObject n = e.getAsJsonObject();
                JsonObject vo = new JsonObject();
                vo.addProperty("serialNumber", str(n, "serialNumber"));
                vo.addProperty("beginTime", str(schedule, "scheduleDate") + " " + str(n, "begin") + ":00");
                vo.addProperty("endTime", str(schedule, "scheduleDate") + " " + str(n, "end") + ":00");
                vo.addProperty("leftNumber", n.get("leftNumber").getAsInt());
                vo.addProperty("totalNumber", n.get("totalNumber").getAsInt());
                vo.addProperty("regFee", schedule.get("regFee").getAsFloat());
                vo.addProperty("numberStatus", n.get("leftNumber").getAsInt() > 0 ? 1 : 0);
                vo.addProperty("recordStatus", 1);
                numbers.add(vo);
            }
            return numbers;
        });
        server.register("auth/appointment/queryDeptAndDoctor", (req, state) -> {
            checkHospital(req, state);
            String query = req.require("query");
            JsonArray hits = new JsonArray();
            for (JsonElement g : appoint(state).getAsJsonArray("departments")) {
                for (JsonElement c : g.getAsJsonObject().getAsJsonArray("child")) {
                    JsonObject dept = c.getAsJsonObject();
                    if (str(dept, "departmentName").contains(query)) {
                        hits.add(hit(1, dept, null));
                    }
                }
            }
            for (JsonElement e : appoint(state).getAsJsonArray("doctors")) {
                JsonObject doctor = e.getAsJsonObject();
                if (str(doctor, "doctorName").contains(query)) {
                    hits.add(hit(2, department(state, str(doctor, "departmentCode")), doctor));
                }
            }
            return hits;
        });
        server.register("auth/hisaccount/queryAccount", (req, state) -> {
            JsonElement account = HospitalServer.obj(state, "hisAccounts").get(req.require("patientCode"));
            if (account == null) {
                throw new ApiError(20, "未查询到该就诊人的账户");
            }
            JsonObject vo = new JsonObject();
            vo.addProperty("accountBalance", str(account.getAsJsonObject(), "accountBalance"));
            vo.add("consumptionDetail", PayApi.consumptionDetail(account.getAsJsonObject()));
            return vo;
        });
        server.register("auth/appointment/confirmAppointment", (req, state) -> {
            checkHospital(req, state);
            String date = req.require("scheduleDate");
            JsonObject schedule = schedule(state, req.require("doctorCode"), date, Integer.parseInt(req.require("timeFlag")));
            if (schedule == null || schedule.get("isStop").getAsInt() == 1) {
                throw new ApiError(30, "该时段无排班或已停诊");
            }
            JsonObject number = number(schedule, req.require("scheduleDetailId"));
            if (number.get("leftNumber").getAsInt() <= 0) {
                throw new ApiError(31, "该号源已约满");
            }
            String patientCode = req.require("patientCode");
            String patientName = req.require("patientName");
            number.addProperty("leftNumber", number.get("leftNumber").getAsInt() - 1);
            JsonObject record = new JsonObject();
            record.addProperty("uid", req.user.get("id").getAsInt());
            record.addProperty("patientCode", patientCode);
            record.addProperty("patientName", patientName);
            record.addProperty("patientMobile", req.get("patientMobile"));
            record.addProperty("patientMedicalCardNumber", cardNumberOf(state, patientCode));
            record.addProperty("patientMedicalCardType", "");
            record.addProperty("orderStatus", 1);
            record.addProperty("payStatus", 1);
            record.addProperty("payMode", 0);
            record.addProperty("departmentCode", req.get("departmentCode"));
            record.addProperty("departmentName", req.get("departmentName"));
            record.addProperty("doctorCode", req.get("doctorCode"));
            record.addProperty("doctorName", req.get("doctorName"));
            record.addProperty("doctorLevel", str(doctor(state, req.get("doctorCode")), "doctorLevel"));
            record.addProperty("appointmentType", Integer.parseInt("0" + req.get("appointmentType")));
            record.addProperty("scheduleDate", date);
            record.addProperty("timeFlag", schedule.get("timeFlag").getAsInt());
            record.addProperty("serialNumber", str(number, "serialNumber"));
            record.addProperty("beginTime", date + " " + str(number, "begin") + ":00");
            record.addProperty("endTime", date + " " + str(number, "end") + ":00");
            // The app's fee field goes out under a blank key: the fee is the schedule's own.
            record.addProperty("regFee", String.format(Locale.US, "%.2f", schedule.get("regFee").getAsFloat()));
            record.addProperty("hisOrderNumber", "GH" + HospitalServer.nextId(state, "appointOrder"));
            record.addProperty("agtOrderNumber", "");
            record.addProperty("outOrderNumber", "");
            record.addProperty("invoiceNumber", "");
            record.addProperty("commitTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            HospitalServer.array(state, "appointRecords").add(record);
            JsonObject vo = new JsonObject();
            vo.addProperty("hisOrderNumber", str(record, "hisOrderNumber"));
            vo.addProperty("serialNumber", str(record, "serialNumber"));
            vo.addProperty("clinicLocation", str(schedule, "visitAddress"));
            vo.addProperty("clinicDescription", "");
            vo.addProperty("regFee", str(record, "regFee"));
            vo.addProperty("endPayTime", "");
            vo.addProperty("arrearStatus", "0");
            return vo;
        });
        server.register("auth/appointment/listAppointmentWait", (req, state) -> {
            checkHospital(req, state);
            boolean waitingOnly = "1".equals(req.require("visitStatus"));
            String patientCode = req.get("patientCode");
            int uid = req.user.get("id").getAsInt();
            JsonArray records = new JsonArray();
            JsonArray all = HospitalServer.array(state, "appointRecords");
            appoint(state);
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject record = all.get(i).getAsJsonObject();
                if (record.get("uid").getAsInt() != uid
                        || (!patientCode.isEmpty() && !patientCode.equals(str(record, "patientCode")))
                        || (waitingOnly && record.get("orderStatus").getAsInt() != 1)) {
                    continue;
                }
                JsonObject vo = record.deepCopy();
                vo.addProperty("currentDate", format(new Date()));
                records.add(vo);
            }
            return records;
        });
        server.register("auth/appointment/appointmentPayCancel", (req, state) -> {
            checkHospital(req, state);
            JsonObject record = null;
            for (JsonElement e : HospitalServer.array(state, "appointRecords")) {
                JsonObject r = e.getAsJsonObject();
                if (req.require("hisOrderNumber").equals(str(r, "hisOrderNumber"))
                        && r.get("uid").getAsInt() == req.user.get("id").getAsInt()) {
                    record = r;
                }
            }
            if (record == null) {
                throw new ApiError(40, "预约记录不存在");
            }
            if (record.get("orderStatus").getAsInt() != 1) {
                throw new ApiError(41, "该预约不可取消");
            }
            record.addProperty("orderStatus", 2);
            record.addProperty("refundReason", req.require("refundReason"));
            JsonObject schedule = schedule(state, str(record, "doctorCode"), str(record, "scheduleDate"),
                    record.get("timeFlag").getAsInt());
            if (schedule != null) {
                JsonObject number = number(schedule, str(record, "serialNumber"));
                number.addProperty("leftNumber", number.get("leftNumber").getAsInt() + 1);
            }
            return null;
        });
    }

    /** The "appoint" object, its seed day offsets turned into dates on first use after loading. */
    static JsonObject appoint(JsonObject state) {
        JsonObject appoint = HospitalServer.obj(state, "appoint");
        if (!appoint.has("resolved")) {
            for (JsonElement e : appoint.getAsJsonArray("schedules")) {
                JsonObject s = e.getAsJsonObject();
                s.addProperty("scheduleDate", format(dayOf(s.get("day").getAsInt()).getTime()));
            }
            for (JsonElement e : HospitalServer.array(state, "appointRecords")) {
                JsonObject r = e.getAsJsonObject();
                if (r.has("day")) {
                    String date = format(dayOf(r.remove("day").getAsInt()).getTime());
                    r.addProperty("scheduleDate", date);
                    r.addProperty("beginTime", date + " " + str(r, "beginTime"));
                    r.addProperty("endTime", date + " " + str(r, "endTime"));
                }
            }
            appoint.addProperty("resolved", true);
        }
        return appoint;
    }

    private static void checkHospital(Request req, JsonObject state) throws ApiError {
        if (!req.require("hospitalCode").equals(str(state.getAsJsonObject("hospital"), "orgid"))) {
            throw new ApiError(3, "医院编码错误");
        }
    }

    /** The doctor's schedules inside the cycle, of one date when date is not null. */
    private static JsonArray schedulesOf(JsonObject state, String doctorCode, String date) {
        JsonArray list = new JsonArray();
        for (JsonElement e : appoint(state).getAsJsonArray("schedules")) {
            JsonObject s = e.getAsJsonObject();
            int day = s.get("day").getAsInt();
            if (doctorCode.equals(str(s, "doctorCode")) && day >= 0 && day < CYCLE_DAYS
                    && (date == null || date.equals(str(s, "scheduleDate")))) {
                JsonObject copy = s.deepCopy();
                copy.addProperty("scheduleCount", left(s));
                list.add(copy);
            }
        }
        return list;
    }

    /** "1" some half-day has numbers, "3" every half-day is stopped, else "2" (full). */
    private static String sourceState(JsonArray schedules) {
        boolean allStopped = schedules.size() > 0;
        for (JsonElement e : schedules) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("isStop").getAsInt() != 1) {
                allStopped = false;
                if (s.get("scheduleCount").getAsInt() > 0) {
                    return "1";
                }
            }
        }
        return allStopped ? "3" : "2";
    }

    private static JsonObject schedule(JsonObject state, String doctorCode, String date, int timeFlag) {
        for (JsonElement e : appoint(state).getAsJsonArray("schedules")) {
            JsonObject s = e.getAsJsonObject();
            if (doctorCode.equals(str(s, "doctorCode")) && date.equals(str(s, "scheduleDate"))
                    && s.get("timeFlag").getAsInt() == timeFlag) {
                return s;
            }
        }
        return null;
    }

    private static JsonObject number(JsonObject schedule, String serialNumber) throws ApiError {
        for (JsonElement e : schedule.getAsJsonArray("numbers")) {
            if (serialNumber.equals(str(e.getAsJsonObject(), "serialNumber"))) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(32, "号源不存在");
    }

    /** Places left over all numbers of a schedule. */
    private static int left(JsonObject schedule) {
        int left = 0;
        for (JsonElement e : schedule.getAsJsonArray("numbers")) {
            left += e.getAsJsonObject().get("leftNumber").getAsInt();
        }
        return left;
    }

    private static JsonObject doctor(JsonObject state, String doctorCode) throws ApiError {
        for (JsonElement e : appoint(state).getAsJsonArray("doctors")) {
            if (doctorCode.equals(str(e.getAsJsonObject(), "doctorCode"))) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(33, "医生不存在");
    }

    private static JsonObject department(JsonObject state, String code) {
        for (JsonElement g : appoint(state).getAsJsonArray("departments")) {
            for (JsonElement c : g.getAsJsonObject().getAsJsonArray("child")) {
                if (code.equals(str(c.getAsJsonObject(), "departmentCode"))) {
                    return c.getAsJsonObject();
                }
            }
        }
        return new JsonObject();
    }

    private static JsonObject hit(int type, JsonObject dept, JsonObject doctor) {
        JsonObject hit = new JsonObject();
        hit.addProperty("dType", type);
        hit.addProperty("departmentCode", str(dept, "departmentCode"));
        hit.addProperty("departmentName", str(dept, "departmentName"));
        hit.addProperty("doctorCode", doctor == null ? "" : str(doctor, "doctorCode"));
        hit.addProperty("doctorName", doctor == null ? "" : str(doctor, "doctorName"));
        return hit;
    }

    /** The card number of a patientCode from "hisAccounts", else the code itself. */
    private static String cardNumberOf(JsonObject state, String patientCode) {
        JsonElement account = HospitalServer.obj(state, "hisAccounts").get(patientCode);
        return account == null ? patientCode : str(account.getAsJsonObject(), "cardNumber");
    }

    private static Calendar dayOf(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, offset);
        return cal;
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

}
