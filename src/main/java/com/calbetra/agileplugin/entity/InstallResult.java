package com.calbetra.agileplugin.entity;

/**
 * Where a plugin's install is, and how it failed.
 */
public class InstallResult {
    public final String pluginName;
    private InstallStep step = InstallStep.INSTALL_START;
    private int errorCode;
    private Exception exception;
    private long startTime = System.currentTimeMillis();
    private long endTime;

    public InstallResult(String pluginName) {
        this.pluginName = pluginName;
    }

    public synchronized InstallStep getStep() {
        return step;
    }

    public synchronized void setStep(InstallStep step) {
        if (step == InstallStep.INSTALL_PRE_INIT) {
            // a new install attempt: its own start time, and no error from an earlier one
            startTime = System.currentTimeMillis();
            errorCode = 0;
            exception = null;
        }
        this.step = step;
        if (step == InstallStep.INSTALL_COMPLETE) {
            finish();
        }
    }

    public synchronized void setError(int errorCode, Exception exception) {
        this.errorCode = errorCode;
        this.exception = exception;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Exception getException() {
        return exception;
    }

    public void finish() {
        endTime = System.currentTimeMillis();
    }

    /** Milliseconds from the start of the install to its end (or to now while it runs). */
    public long getInitTime() {
        return (endTime == 0 ? System.currentTimeMillis() : endTime) - startTime;
    }

    /** Back to the first stage; the error stays for the caller to read. */
    public synchronized void reset() {
        step = InstallStep.INSTALL_START;
        endTime = 0;
    }
}
