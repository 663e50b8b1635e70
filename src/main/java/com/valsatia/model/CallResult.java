/*
 * Immutable pair of a success flag and a message; TryLoadUrl puts the probed URL in the message on
 * success.
 */
package com.valsatia.model;

public class CallResult {

    private final boolean success;
    private final String resultMsg;

    public CallResult(boolean success, String resultMsg) {
        this.success = success;
        this.resultMsg = resultMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
