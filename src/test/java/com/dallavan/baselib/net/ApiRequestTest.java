/*
 * Drives ApiRequest against the shared HospitalServer, which is reset before each test, and
 * against a bare JDK HttpServer for transport failures. Each request records its listener calls in
 * calls as strings, so assertions check both the values and their order, with finish expected
 * last. Each test waits on the main looper until finish is recorded before asserting.
 */
package com.dallavan.baselib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.event.MessageEvent;
import com.dallavan.baselib.util.SharedPrefs;
import com.dallavan.host.MainLooper;
import com.dallavan.host.server.HospitalServer;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The signed form post, the envelope and each listener path of ApiRequest, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    private HospitalServer server;
    /**
     * Listener calls in arrival order, as "success msg data extras", "fail code msg" or "finish".
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        server = HospitalServer.shared();
        server.reset();
    }

    private ApiRequest request(String url) {
        return new ApiRequest().setUrl(url)
                .setSuccessListener((msg, data, extras) -> calls.add("success " + msg + " " + data + " " + extras))
                .setFailListener((code, msg) -> calls.add("fail " + code + " " + msg))
                .setFinishListener(() -> calls.add("finish"));
    }

    private void awaitFinish() {
        MainLooper.await(() -> calls.contains("finish"));
    }

    @Test
    public void signedValuesThatNeedEncodingPassTheServersCheck() {
        // The device id, token and params contain spaces, plus, slash, equals, ampersand, percent
        // and non-ASCII characters that need encoding. The call succeeds and a code is stored for
        // the mobile only if the server's signature check passes.
        SharedPrefs.getInstance().putString("device_id", "a b+c/é%");
        UserPrefs.saveToken("t+k/1=");
        request("util/phonecode").addParam("mobile", "13900000009").addParam("note", "甲 & 乙=1").post();
        awaitFinish();
        // No data shows as null, and empty extras leave the trailing space.
        assertEquals("success 成功 null ", calls.get(0));
        assertNotNull(server.lastSmsCode("13900000009"));
    }

    @Test
    public void uploadSendsItsFilesWithTheSignedParams() throws Exception {
        // The handler echoes the uid param together with the first file part's field name, file
        // name and content, so one reply shows that the params and the file travelled together.
        server.register("test/upload", (req, state) -> req.get("uid") + " " + req.files.get(0).name + " "
                + req.files.get(0).filename + " " + new String(req.files.get(0).bytes, StandardCharsets.UTF_8));
        File file = File.createTempFile("head", ".jpg");
        Files.write(file.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));
        request("test/upload").addParam("uid", 7).setFiles(new String[]{file.getPath()}).upload();
        awaitFinish();
        assertEquals("success 成功 7 files " + file.getName() + " jpeg bytes ", calls.get(0));
    }

    @Test
    public void envelopeReachesSuccessOrFailThenFinish() {
        server.register("test/echo", (req, state) -> {
            if (req.get("ok").equals("1")) {
                JsonObject data = new JsonObject();
                data.addProperty("name", req.get("name"));
                return HospitalServer.Reply.of("好", data, "more");
            }
            // A thrown ApiError becomes a fail envelope that carries its code and message.
            throw new HospitalServer.ApiError(7, "不行");
        });
        request("test/echo").addParam("ok", 1).addParam("name", "王五").post();
        awaitFinish();
        // The message, the data as JSON and the extras reach success, followed by finish.
        assertEquals("[success 好 {\"name\":\"王五\"} more, finish]", calls.toString());

        calls.clear();
        request("test/echo").addParam("ok", 0).post();
        awaitFinish();
        assertEquals("[fail 7 不行, finish]", calls.toString());
    }

    @Test
    public void httpErrorsBadBodiesAndDeadHostsFailWithTheirCodes() throws Exception {
        // Port 0 picks a free port; /broken answers 500 and any other path answers a 200 HTML
        // page.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            boolean broken = exchange.getRequestURI().getPath().equals("/broken");
            byte[] body = "<html>oops</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(broken ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        String base = "http://127.0.0.1:" + other.getAddress().getPort();
        try {
            request(base + "/broken").post();
            awaitFinish();
            // An HTTP error status fails with code 0 and the status reason phrase.
            assertEquals("[fail 0 Internal Server Error, finish]", calls.toString());

            calls.clear();
            request(base + "/page").post();
            awaitFinish();
            // A 200 body that is not the JSON envelope fails with code 2.
            assertEquals("[fail 2 解析失败, finish]", calls.toString());
        } finally {
            other.stop(0);
        }

        calls.clear();
        // The server has been stopped, so the connection fails with code 0.
        request(base + "/gone").post();
        awaitFinish();
        assertEquals("[fail 0 请求失败, finish]", calls.toString());
    }

    @Test
    public void anEndedSessionIsHandedOnAsMessageEvent() {
        Messages subscriber = new Messages();
        EventBus.getDefault().register(subscriber);
        UserPrefs.saveToken("not-a-session");
        request("auth/ainfo/logout").post();
        awaitFinish();
        // The event is awaited on its own, since finish alone does not show that it has been
        // delivered.
        MainLooper.await(() -> !subscriber.messages.isEmpty());
        assertTrue(calls.get(0).startsWith("fail " + HospitalServer.CODE_SESSION));
        assertEquals("登录已失效，请重新登录", subscriber.messages.get(0));
    }

    public static class Messages {
        final List<String> messages = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(MessageEvent event) {
            messages.add(event.message);
        }
    }
}
