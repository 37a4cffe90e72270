/*
 * Unchecked exception carrying the message for a rejected jar version.
 */
package cn.com.brasavio.versioncheck;

/**
 * 当开发提供的biz-tool版本不符合要求时，会抛出此异常
 */
public class BizToolException extends RuntimeException {

    public BizToolException(String message) {
        super(message);
    }
}
