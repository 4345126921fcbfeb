package com.mitato.lib_core.api.exception;

/**
 * The user has no opened account (code 2003). Message-only error, so getResult() returns null.
 */
public class AccountException extends ErrorResultException {
    public AccountException(String detailMessage) {
        super(detailMessage);
    }
}
