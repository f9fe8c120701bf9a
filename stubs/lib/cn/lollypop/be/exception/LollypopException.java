/*
 * Stand-in: the Lollypop (Bongmi) thermometer SDK's exception, thrown when the thermometer cannot be reached.
 */
package cn.lollypop.be.exception;

public class LollypopException extends Exception {

    public LollypopException(String message) {
        super(message);
    }
}
