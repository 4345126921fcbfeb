/*
 * Error that takes a result object along with its message.
 */
package com.mitato.lib_core.api.exception;

public class VerificationException extends ErrorResultException {
    public VerificationException(Object result, String detailMessage) {
        super(result, detailMessage);
    }
}
