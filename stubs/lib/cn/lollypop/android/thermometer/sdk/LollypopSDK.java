/*
 * Stand-in: the Lollypop (Bongmi) thermometer SDK. No registry serves it; it keeps its accounts in memory
 * and reaches no thermometer: connect() fails unless a test hands a thermometer in (attachThermometer), after
 * which receive(...) delivers its readings to the registered callback.
 */
package cn.lollypop.android.thermometer.sdk;

import android.app.Application;
import android.content.Context;

import cn.lollypop.android.thermometer.ble.model.Temperature;
import cn.lollypop.android.thermometer.network.basic.Response;
import cn.lollypop.be.exception.LollypopException;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one shared instance whose in-memory accounts and sign-in and connection flags last only as
 * long as the process. Callbacks run directly inside signIn, createUser, connect,
 * attachThermometer and receive, and are skipped when none is registered.
 */
public class LollypopSDK {

    public interface LollypopCallback {
        void connect();

        void disconnect();

        void login(Response response);

        void createUser(Response response);

        void receiveTemperature(Temperature temperature);
    }

    private static final LollypopSDK INSTANCE = new LollypopSDK();

    private final Map<Long, String> users = new HashMap<>();
    private Application application;
    private LollypopCallback callback;
    private Long signedIn;
    private boolean thermometer;
    private boolean connected;

    public static LollypopSDK getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public void registerCallback(LollypopCallback callback) {
        this.callback = callback;
    }

    public void enableDebug() {
    }

    public boolean isLogin(Context context) {
        return signedIn != null;
    }

    public void signIn(Context context, String name, long phone, String password) {
        String stored = users.get(phone);
        Response response;
        if (stored == null) {
            response = new Response(404, "user not found");
        } else if (!stored.equals(password)) {
            response = new Response(401, "wrong password");
        } else {
            signedIn = phone;
            response = new Response(200, "ok");
        }
        if (callback != null) {
            callback.login(response);
        }
    }

    public void createUser(Context context, String name, long phone, String password) {
        Response response;
        if (users.containsKey(phone)) {
            response = new Response(409, "user exists");
        } else {
            users.put(phone, password);
            response = new Response(200, "ok");
        }
        if (callback != null) {
            callback.createUser(response);
        }
    }

    public void signOut(Context context) {
        signedIn = null;
    }

    public void connect() throws LollypopException {
        if (!thermometer) {
            throw new LollypopException("no thermometer in range");
        }
        connected = true;
        if (callback != null) {
            callback.connect();
        }
    }

    /** A thermometer comes into range (a test's call). */
    public void attachThermometer(boolean inRange) {
        thermometer = inRange;
        if (!inRange && connected) {
            connected = false;
            if (callback != null) {
                callback.disconnect();
            }
        }
    }

    /** The connected thermometer sends a reading in degrees Celsius times 100. */
    public void receive(int temperatureInt) {
        if (connected && callback != null) {
            callback.receiveTemperature(new Temperature(temperatureInt));
        }
    }
}
