/*
 * Test listener that keeps the last success and the last error it was given. It appends every
 * status passed to onECRMessage in arrival order and drops the message text, so tests can assert
 * the exact prompt sequence.
 */
package net.galnevex.ecr;

import java.util.ArrayList;
import java.util.List;

import net.galnevex.ecr.manager.onApiResponseListener;

/** Keeps what a call hands its listener. */
final class Result<T> implements onApiResponseListener<T> {
    T success;
    String errorCode;
    String errorMessage;
    final List<String> prompts = new ArrayList<>();

    public void onSuccess(T response) {
        success = response;
    }

    public void onError(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public void onECRMessage(String status, String errorMessage) {
        prompts.add(status);
    }
}
