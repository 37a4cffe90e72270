/*
 * Stand-in for the boot extension's checked business exception.
 */
package cn.com.talrevex.boot.exception;

public class BizException extends Exception {

    public BizException(String message) {
        super(message);
    }
}
