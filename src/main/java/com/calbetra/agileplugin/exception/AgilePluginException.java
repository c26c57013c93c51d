package com.calbetra.agileplugin.exception;

/**
 * A failed plugin step; exceptionId is the error code the install result reports.
 */
public class AgilePluginException extends Exception {
    public final int exceptionId;

    public AgilePluginException(int exceptionId, Throwable cause) {
        super("agile plugin error " + exceptionId, cause);
        this.exceptionId = exceptionId;
    }

    public AgilePluginException(int exceptionId, String message, Throwable cause) {
        super(message, cause);
        this.exceptionId = exceptionId;
    }
}
