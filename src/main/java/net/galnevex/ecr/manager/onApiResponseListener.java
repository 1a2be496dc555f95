/*
 * Callback receiving a typed result, an error code with message, or a status message.
 */
package net.galnevex.ecr.manager;

public interface onApiResponseListener<T> {
    public void onSuccess(T response);
    public void onError(String errorCode, String errorMessage);
    public void onECRMessage(String status, String errorMessage);
}
