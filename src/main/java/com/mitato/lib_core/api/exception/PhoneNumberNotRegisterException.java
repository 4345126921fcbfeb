package com.mitato.lib_core.api.exception;

/**
 * No user is registered with the phone number (code 1020). Message-only error, so getResult()
 * returns null.
 */
public class PhoneNumberNotRegisterException extends ErrorResultException {
    public PhoneNumberNotRegisterException(String detailMessage) {
        super(detailMessage);
    }
}
