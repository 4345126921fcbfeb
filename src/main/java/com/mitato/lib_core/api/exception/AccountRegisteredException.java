/*
 * Unchecked error with a message only, so getResult returns null.
 */
package com.mitato.lib_core.api.exception;

public class AccountRegisteredException extends ErrorResultException {
    public AccountRegisteredException(String detailMessage) {
        super(detailMessage);
    }
}
