/*
 * Unchecked error with a message only, so getResult returns null.
 */
package com.mitato.lib_core.api.exception;

public class AccountNotRegisterException extends ErrorResultException {
    public AccountNotRegisterException(String detailMessage) {
        super(detailMessage);
    }
}
