/*
 * Outcome of an operation: a success flag plus an error message, which the shown callers leave
 * null on success.
 */
package com.zaldalor.shipping.photologging.photoLoggingResponse;

public class ExtendedResponse {
    private final boolean success;
    private final String errorMessage;

    public ExtendedResponse(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
