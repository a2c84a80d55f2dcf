/*
 * Unchecked exception for protocol errors, with an optional message.
 */
package com.welbera.proto;

public class ProtocolException extends RuntimeException {

    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException() {
    }
}
