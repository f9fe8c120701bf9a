/*
 * Stand-in: the hospital API's family endpoints (members: auth/ainfo/contact/*; own profile: auth/ainfo/detail,
 * auth/ainfo/modify; real-name certification and patient cards: auth/register/getHisPhone,
 * util/phonecode/verify, auth/ainfo/card/*) on the state's "family" object of hospital.json:
 * "members" (each with the patientCodes of its bound cards), "selfCards" (the account holder's bound
 * patientCodes per uid) and "hisPatients" (the hospital's records: one per card, with the ID number and the
 * reserved phone). Binding a card certifies its member; a card binds only to the member of its ID number.
 * Card balances come from AppointApi's "hisAccounts".
 */
package com.dallavan.host.server;

import static com.dallavan.host.server.HospitalServer.str;

import com.dallavan.host.server.HospitalServer.ApiError;
import com.dallavan.host.server.HospitalServer.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class FamilyApi {

    /** Members listed at most, the account holder included. */
    static final int MAX_MEMBERS = 6;

    private FamilyApi() {
    }

    static void register(HospitalServer server) {
        server.register("auth/ainfo/contact/list", (req, state) -> {
            JsonArray list = new JsonArray();
            list.add(view(state, self(req), selfCards(state, req)));
            for (JsonObject member : membersOf(state, req)) {
                list.add(view(state, member, member.getAsJsonArray("cards")));
            }
            return list;
        });
        server.register("auth/ainfo/contact/add", (req, state) -> {
            if (membersOf(state, req).size() + 1 >= MAX_MEMBERS) {
                throw new ApiError(30, "最多添加" + (MAX_MEMBERS - 1) + "位家人");
            }
            String idcard = req.require("idcard");
            if (idcard.equalsIgnoreCase(str(req.user, "idcard")) || findByIdcard(state, req, idcard) != null) {
                throw new ApiError(31, "该证件号码已添加");
            }
            JsonObject member = new JsonObject();
            member.addProperty("id", HospitalServer.nextId(state, "familyMember"));
            member.addProperty("uid", req.user.get("id").getAsInt());
            fill(member, req);
            member.add("certificationValidityPeriod", JsonNull.INSTANCE);
            member.add("cards", new JsonArray());
            members(state).add(member);
            return null;
        });
        server.register("auth/ainfo/contact/update", (req, state) -> {
            JsonObject member = memberOf(state, req, req.require("id"));
            String idcard = req.require("idcard");
            JsonObject same = findByIdcard(state, req, idcard);
            if (same != null && same != member) {
                throw new ApiError(31, "该证件号码已添加");
            }
            fill(member, req);
            return null;
        });
        server.register("auth/ainfo/contact/del", (req, state) -> {
            members(state).remove(memberOf(state, req, req.require("fid")));
            return null;
        });
        server.register("auth/ainfo/detail", (req, state) -> {
            JsonObject user = req.user;
            JsonObject detail = new JsonObject();
            for (String key : new String[]{"realname", "cardtype", "idcard", "mobile"}) {
                detail.addProperty(key, str(user, key));
            }
            detail.addProperty("sexcode", user.get("sexcode").getAsInt());
            detail.addProperty("birthdate", user.get("birthdate").getAsLong());
            detail.addProperty("uid", user.get("id").getAsInt());
            detail.add("cards", new JsonArray());
            return detail;
        });
        server.register("auth/ainfo/modify", (req, state) -> {
            JsonObject user = req.user;
            user.addProperty("realname", req.require("realname"));
            user.addProperty("cardtype", req.require("cardtype"));
            user.addProperty("idcard", req.require("idcard"));
            user.addProperty("sexcode", Integer.parseInt(req.require("sexcode")));
            user.addProperty("birthdate", parseDate(req.require("birthdate")));
            return null;
        });
        server.register("auth/register/getHisPhone", (req, state) -> {
            JsonObject member = memberOrSelf(state, req);
            JsonArray cards = new JsonArray();
            String phone = null;
            for (JsonObject patient : patientsOf(state, str(member, "idcard"))) {
                phone = phone == null ? str(patient, "phone") : phone;
                JsonObject card = new JsonObject();
                card.addProperty("patientCode", str(patient, "patientCode"));
                card.addProperty("patientMedicalCardNumber", str(patient, "cardNumber"));
                card.addProperty("patientMedicalCardType", str(patient, "cardType"));
                card.addProperty("patientNature", str(patient, "nature"));
                cards.add(card);
            }
            if (phone == null) {
                throw new ApiError(32, "未查询到该证件号码的建档信息");
            }
            JsonObject result = new JsonObject();
            result.addProperty("phone", phone);
            result.add("listMedicalCard", cards);
            return result;
        });
        server.register("util/phonecode/verify", (req, state) -> {
            String mobile = req.require("mobile");
            JsonObject codes = HospitalServer.obj(state, "smsCodes");
            String code = req.require("code");
            if (!codes.has(mobile) || !code.equals(codes.get(mobile).getAsString())) {
                throw new ApiError(16, "验证码错误");
            }
            codes.remove(mobile);
            HospitalServer.obj(state, "verifiedMobiles").addProperty(mobile, true);
            return null;
        });
        server.register("auth/ainfo/card/adds", (req, state) -> {
            JsonObject member = memberOrSelf(state, req);
            JsonArray cards = JsonParser.parseString(req.require("cards")).getAsJsonArray();
            JsonObject verified = HospitalServer.obj(state, "verifiedMobiles");
            for (JsonElement e : cards) {
                JsonObject patient = patient(state, str(e.getAsJsonObject(), "patientCode"), str(member, "idcard"));
                if (!verified.has(str(patient, "phone"))) {
                    throw new ApiError(33, "请先验证预留手机号");
                }
            }
            for (JsonElement e : cards) {
                bind(state, req, member, str(e.getAsJsonObject(), "patientCode"));
            }
            return null;
        });
        server.register("auth/ainfo/card/add", (req, state) -> {
            JsonObject member = memberOrSelf(state, req);
            String type = req.require("cardtype");
            String number = req.require("cardnum");
            for (JsonObject patient : patientsOf(state, str(member, "idcard"))) {
                if (type.equals(str(patient, "cardType")) && number.equals(str(patient, "cardNumber"))) {
                    bind(state, req, member, str(patient, "patientCode"));
                    return null;
                }
            }
            throw new ApiError(34, "未查询到该证件号码名下的此卡");
        });
        server.register("auth/ainfo/card/del", (req, state) -> {
            JsonObject member = memberOrSelf(state, req);
            JsonArray cards = member == req.user ? selfCards(state, req) : member.getAsJsonArray("cards");
            String patientCode = req.require("patientCode");
            for (int i = 0; i < cards.size(); i++) {
                if (patientCode.equals(cards.get(i).getAsString())) {
                    cards.remove(i);
                    return null;
                }
            }
            throw new ApiError(35, "未绑定该卡");
        });
    }

    static JsonObject family(JsonObject state) {
        return HospitalServer.obj(state, "family");
    }

    private static JsonArray members(JsonObject state) {
        return HospitalServer.array(family(state), "members");
    }

    /** The members of the request's account, the holder excepted. */
    private static List<JsonObject> membersOf(JsonObject state, Request req) {
        List<JsonObject> list = new ArrayList<>();
        int uid = req.user.get("id").getAsInt();
        for (JsonElement e : members(state)) {
            if (e.getAsJsonObject().get("uid").getAsInt() == uid) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject memberOf(JsonObject state, Request req, String id) throws ApiError {
        for (JsonObject member : membersOf(state, req)) {
            if (id.equals(member.get("id").getAsString())) {
                return member;
            }
        }
        throw new ApiError(36, "家人不存在");
    }

    /** The member of "fid", or the account holder (req.user) when fid is empty. */
    private static JsonObject memberOrSelf(JsonObject state, Request req) throws ApiError {
        String fid = req.get("fid");
        return fid.isEmpty() ? req.user : memberOf(state, req, fid);
    }

    private static JsonObject findByIdcard(JsonObject state, Request req, String idcard) {
        for (JsonObject member : membersOf(state, req)) {
            if (idcard.equalsIgnoreCase(str(member, "idcard"))) {
                return member;
            }
        }
        return null;
    }

    private static JsonArray selfCards(JsonObject state, Request req) {
        JsonObject selfCards = HospitalServer.obj(family(state), "selfCards");
        String uid = req.user.get("id").getAsString();
        if (!selfCards.has(uid)) {
            selfCards.add(uid, new JsonArray());
        }
        return selfCards.getAsJsonArray(uid);
    }

    /** The account holder as a member: relation "0", id 0. */
    private static JsonObject self(Request req) {
        JsonObject self = new JsonObject();
        self.addProperty("id", 0);
        self.addProperty("uid", req.user.get("id").getAsInt());
        self.addProperty("relation", "0");
        for (String key : new String[]{"realname", "mobile", "cardtype", "idcard", "certificationValidityPeriod"}) {
            self.add(key, req.user.get(key));
        }
        self.add("sexcode", req.user.get("sexcode"));
        self.add("birthdate", req.user.get("birthdate"));
        return self;
    }

    private static void fill(JsonObject member, Request req) throws ApiError {
        member.addProperty("realname", req.require("realname"));
        member.addProperty("mobile", req.get("mobile"));
        member.addProperty("relation", req.require("relation"));
        member.addProperty("sexcode", Integer.parseInt(req.require("sexcode")));
        member.addProperty("birthdate", parseDate(req.require("birthdate")));
        member.addProperty("cardtype", req.require("cardtype"));
        member.addProperty("idcard", req.require("idcard"));
    }

    /** The member as the app's FamilyVo reads it, with its bound cards as listHisBusCard. */
    private static JsonObject view(JsonObject state, JsonObject member, JsonArray codes) {
        JsonObject vo = new JsonObject();
        for (String key : new String[]{"id", "uid", "realname", "mobile", "sexcode", "birthdate", "cardtype",
                "idcard", "relation", "certificationValidityPeriod"}) {
            vo.add(key, member.has(key) ? member.get(key) : JsonNull.INSTANCE);
        }
        vo.addProperty("activated", 1);
        JsonArray cards = new JsonArray();
        for (JsonElement code : codes) {
            JsonObject patient = patient(state, code.getAsString());
            JsonObject card = new JsonObject();
            card.addProperty("patientBusCardId", str(patient, "patientCode"));
            card.addProperty("patientBusCardNumber", str(patient, "cardNumber"));
            card.addProperty("patientBusCardType", str(patient, "cardType"));
            card.addProperty("patientBusCardTypeDes", "3".equals(str(patient, "cardType")) ? "医保卡" : "就诊卡");
            card.addProperty("patientIsHasBusCard", 1);
            JsonElement account = HospitalServer.obj(state, "hisAccounts").get(str(patient, "patientCode"));
            card.addProperty("patientBusCardBalance", account == null ? "0.00"
                    : str(account.getAsJsonObject(), "accountBalance"));
            card.addProperty("patientName", str(patient, "patientName"));
            card.addProperty("patientMobile", str(patient, "phone"));
            cards.add(card);
        }
        vo.addProperty("patientcode", codes.size() > 0 ? codes.get(0).getAsString() : "");
        vo.add("listHisBusCard", cards);
        vo.add("listBasAccountCard", new JsonArray());
        return vo;
    }

    private static List<JsonObject> patientsOf(JsonObject state, String idcard) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : HospitalServer.array(family(state), "hisPatients")) {
            if (!idcard.isEmpty() && idcard.equalsIgnoreCase(str(e.getAsJsonObject(), "idcard"))) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject patient(JsonObject state, String patientCode) {
        for (JsonElement e : HospitalServer.array(family(state), "hisPatients")) {
            if (patientCode.equals(str(e.getAsJsonObject(), "patientCode"))) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalStateException("no hisPatient " + patientCode);
    }

    /** The HIS patient of this code, which must be filed under the member's ID number. */
    private static JsonObject patient(JsonObject state, String patientCode, String idcard) throws ApiError {
        for (JsonObject patient : patientsOf(state, idcard)) {
            if (patientCode.equals(str(patient, "patientCode"))) {
                return patient;
            }
        }
        throw new ApiError(34, "未查询到该证件号码名下的此卡");
    }

    /** Binds the card to the member (once) and certifies the member. */
    private static void bind(JsonObject state, Request req, JsonObject member, String patientCode) throws ApiError {
        patient(state, patientCode, str(member, "idcard"));
        JsonArray cards = member == req.user ? selfCards(state, req) : member.getAsJsonArray("cards");
        for (JsonElement code : cards) {
            if (patientCode.equals(code.getAsString())) {
                return;
            }
        }
        cards.add(patientCode);
        member.addProperty("certificationValidityPeriod", "1");
    }

    private static long parseDate(String date) throws ApiError {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            throw new ApiError(2, "日期格式错误: " + date);
        }
    }

}
