package com.mivorio.adclient.android.service;

/**
 * An exception for the parsing of the server response where
 * the response is malformed.
 */
public class InvalidAdResponseException extends Exception {
    /**
     * generated serial id
     */
    private static final long serialVersionUID = 1L;

    /**
     * constructor
     */
    public InvalidAdResponseException() {
    }

    /**
     * parameter full constructor
     * @param detailMessage
     */
    public InvalidAdResponseException(String detailMessage) {
        // Message only; getCause() stays null.
        super(detailMessage);
    }

    /**
     * constructor with cause
     * @param detailMessage
     * @param throwable
     */
    public InvalidAdResponseException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * constructor with a throwable parameter
     * @param throwable
     */
    public InvalidAdResponseException(Throwable throwable) {
        // The message becomes the cause's toString(), or null when the cause is null.
        super(throwable);
    }
}
