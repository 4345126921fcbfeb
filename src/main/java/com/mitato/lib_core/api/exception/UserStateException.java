/*
 * Unchecked error with a message only, so getResult returns null.
 */
package com.mitato.lib_core.api.exception;

public class UserStateException extends ErrorResultException {
    public UserStateException(String detailMessage) {
        super(detailMessage);
    }
}
