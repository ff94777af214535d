package com.solterix.rds.library.api.callback;

/**
 * Answer of one RDSApi call, always delivered on the main thread: the parsed body on success, the
 * server's message on 401/403, and a message for anything else (no network, bad status, bad JSON).
 */
public interface RDSApiBaseCallback<T> {

    void onSuccess(T response);

    void onFailure(String errorMessage);

    void onUnauthorized(String errorMessage);
}
