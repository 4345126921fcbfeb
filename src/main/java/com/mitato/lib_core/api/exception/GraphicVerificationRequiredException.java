/*
 * Verification failure that passes both a result object and a message up to its base.
 */
package com.mitato.lib_core.api.exception;

public class GraphicVerificationRequiredException extends VerificationException {
    public GraphicVerificationRequiredException(Object result, String detailMessage) {
        super(result, detailMessage);
    }
}
