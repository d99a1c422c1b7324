/*
 * Receives a task's outcome: a success string, a failure code with reason, or an exception.
 */
package com.norvenex.transport;

public interface ResponseCallback {

    int FAILURE_CODE = 0;

    void onSuccess(String aResult);

    void onError(Exception aReason);

    void onFailed(int errorCode, String aReason);

}
