/*
 * Unchecked exception holding a message and an optional result object; the message-only
 * constructor leaves getResult returning null.
 */
package com.mitato.lib_core.api.exception;

public class ErrorResultException extends RuntimeException {

    private Object mResult;

    public ErrorResultException(String detailMessage) {
        super(detailMessage);
    }

    public ErrorResultException(Object result, String detailMessage) {
        super(detailMessage);
        this.mResult = result;
    }

    public Object getResult() {
        return mResult;
    }

}
