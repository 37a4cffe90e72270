/*
 * Stand-in for the developer center's answer wrapper: the result of a remote call.
 */
package cn.com.talrevex.developer.center.api.remoteservice;

import java.io.Serializable;

public class RemoteResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final T result;

    public RemoteResult(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
