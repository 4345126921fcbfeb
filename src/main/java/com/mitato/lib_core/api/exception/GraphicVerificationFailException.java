/*
 * Verification failure that passes both a result object and a message to its base.
 */
package com.mitato.lib_core.api.exception;

public class GraphicVerificationFailException extends VerificationException {
    public GraphicVerificationFailException(Object result, String detailMessage) {
        super(result, detailMessage);
    }
}
