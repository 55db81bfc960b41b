/*
 * Receives one asynchronous result: the value, or an error code and message.
 */
package kk.octopusx.component.network;

public interface ResponseCallback<T> {
    void onSuccess(T response);

    void onError(int error, String message);
}
