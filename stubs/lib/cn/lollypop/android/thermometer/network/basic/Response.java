/*
 * Stand-in: the Lollypop thermometer SDK's account reply (404 no such user, 409 user exists).
 */
package cn.lollypop.android.thermometer.network.basic;

public class Response {

    private final int code;
    private final String message;

    public Response(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccessful() {
        return code == 200;
    }
}
