/*
 * Stand-in: the hospital API's account endpoints (login, SMS codes, register, passwords, mobile, logout) on
 * the state's "accounts" array of hospital.json. Passwords are kept as the app sends them (EncryptUtil's
 * output); an SMS code is not sent but kept under "smsCodes" (HospitalServer.lastSmsCode hands it over).
 */
package com.dallavan.host.server;

import com.dallavan.host.server.HospitalServer.ApiError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Registers handlers that read request fields and change the shared state in place, failing with
 * an ApiError code and message. An account is found by a linear scan on mobile. A code is kept
 * only for an eleven-digit mobile starting with 1, and checking a code removes it, so each code
 * passes once; an empty code, or a mobile with none kept, fails. Each login replaces token and sn.
 * Answers are deep copies without the password, so later edits to them leave the state alone.
 */
public final class AccountApi {

    private AccountApi() {
    }

    static void register(HospitalServer server) {
        server.register("util/phonecode", (req, state) -> {
            sendCode(state, req.require("mobile"));
            return null;
        });
        server.register("login", (req, state) -> {
            JsonObject account = find(state, req.require("username"));
            if (account == null) {
                throw new ApiError(10, "账号不存在");
            }
            if (!req.require("password").equals(account.get("password").getAsString())) {
                throw new ApiError(11, "密码错误");
            }
            return logIn(account);
        });
        server.register("phonecodelogin", (req, state) -> {
            String mobile = req.require("mobile");
            JsonObject account = find(state, mobile);
            if (account == null) {
                throw new ApiError(10, "账号不存在");
            }
            useCode(state, mobile, req.get("code"));
            return logIn(account);
        });
        server.register("register", (req, state) -> {
            String mobile = req.require("mobile");
            String password = req.require("password");
            if (find(state, mobile) != null) {
                throw new ApiError(12, "该手机号已注册");
            }
            useCode(state, mobile, req.get("code"));
            JsonObject account = new JsonObject();
            account.addProperty("id", HospitalServer.nextId(state, "account"));
            account.addProperty("mobile", mobile);
            account.addProperty("password", password);
            account.addProperty("realname", "");
            account.addProperty("cardtype", "");
            account.addProperty("idcard", "");
            account.addProperty("sexcode", 0);
            account.addProperty("birthdate", 0);
            account.addProperty("certificationValidityPeriod", "0");
            account.addProperty("header", "");
            account.addProperty("orgid", state.getAsJsonObject("hospital").get("orgid").getAsString());
            HospitalServer.array(state, "accounts").add(account);
            return view(account);
        });
        server.register("findpsw/mobileisexists", (req, state) -> {
            String mobile = req.require("mobile");
            if (find(state, mobile) == null) {
                throw new ApiError(10, "该手机号未注册");
            }
            // The app starts its countdown on this success: the code goes out here.
            sendCode(state, mobile);
            return null;
        });
        server.register("findpsw/modifypwd", (req, state) -> {
            String mobile = req.require("mobile");
            JsonObject account = find(state, mobile);
            if (account == null) {
                throw new ApiError(10, "该手机号未注册");
            }
            useCode(state, mobile, req.get("code"));
            account.addProperty("password", req.require("password"));
            return null;
        });
        server.register("findpsw/checkcard", (req, state) -> {
            JsonObject account = find(state, req.require("mobile"));
            if (account == null || !account.get("idcard").getAsString().equalsIgnoreCase(req.require("idcard"))) {
                throw new ApiError(13, "身份证号与账号不符");
            }
            return null;
        });
        server.register("auth/ainfo/verify/mobile", (req, state) -> {
            String mobile = req.require("mobile");
            if (!mobile.equals(req.user.get("mobile").getAsString())) {
                throw new ApiError(14, "手机号与账号不符");
            }
            useCode(state, mobile, req.get("code"));
            return null;
        });
        server.register("auth/ainfo/modify/mobile", (req, state) -> {
            String mobile = req.require("mobile");
            if (find(state, mobile) != null) {
                throw new ApiError(12, "该手机号已注册");
            }
            useCode(state, mobile, req.get("code"));
            req.user.addProperty("mobile", mobile);
            // A new mobile ends the session: the app logs out and asks for a new login.
            req.user.remove("token");
            return null;
        });
        server.register("auth/ainfo/modifypassword", (req, state) -> {
            if (!req.require("oldpwd").equals(req.user.get("password").getAsString())) {
                throw new ApiError(11, "原密码错误");
            }
            req.user.addProperty("password", req.require("newpwd"));
            return null;
        });
        server.register("auth/ainfo/logout", (req, state) -> {
            req.user.remove("token");
            return null;
        });
    }

    /** The account of this mobile, or null. */
    public static JsonObject find(JsonObject state, String mobile) {
        for (JsonElement e : HospitalServer.array(state, "accounts")) {
            if (mobile.equals(e.getAsJsonObject().get("mobile").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void sendCode(JsonObject state, String mobile) throws ApiError {
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiError(15, "手机号格式不正确");
        }
        HospitalServer.newSmsCode(state, mobile);
    }

    /** Checks the code kept for this mobile and uses it up. */
    private static void useCode(JsonObject state, String mobile, String code) throws ApiError {
        JsonObject codes = HospitalServer.obj(state, "smsCodes");
        if (code.isEmpty() || !codes.has(mobile) || !code.equals(codes.get(mobile).getAsString())) {
            throw new ApiError(16, "验证码错误");
        }
        codes.remove(mobile);
    }

    /** A new token and sn (a later login elsewhere ends the earlier session); answers the user. */
    private static JsonObject logIn(JsonObject account) {
        account.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        account.addProperty("sn", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        return view(account);
    }

    /** The account as the app's LoginUserVo reads it, without the password. */
    private static JsonObject view(JsonObject account) {
        JsonObject user = account.deepCopy();
        user.remove("password");
        return user;
    }
}
