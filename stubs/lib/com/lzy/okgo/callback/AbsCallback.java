// Stand-in for OkGo 3 (com.lzy.okgo), which no registry serves; only the members this app calls.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * Callbacks of one request. onStart, onSuccess/onError and onFinish run on the main thread;
 * convertResponse runs on the network thread.
 */
public abstract class AbsCallback<T> {

    /** Called before the request is built, so fields put into request.getParams() are sent. */
    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    /** Never called: the only cache mode is NO_CACHE. */
    public void onCacheSuccess(Response<T> response) {
    }

    public void onError(Response<T> response) {
        Throwable e = response.getException();
        if (e != null) e.printStackTrace();
    }

    public void onFinish() {
    }

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;
}
