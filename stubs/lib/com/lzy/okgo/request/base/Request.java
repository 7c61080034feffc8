// Stand-in for OkGo 3 (com.lzy.okgo), which no registry serves; only the members this app calls.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

/** One HTTP request: url, tag, retry count, fields and headers; sent through OkGo's client. */
@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

    protected final String url;
    protected Object tag;
    protected int retryCount;
    protected final HttpParams params = new HttpParams();
    protected final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
        retryCount = OkGo.getInstance().getRetryCount();
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** How many times a request that failed on the network is sent again. */
    public R retryCount(int retryCount) {
        this.retryCount = retryCount;
        return (R) this;
    }

    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    /** A header whose value is null is not sent. */
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public HttpParams getParams() {
        return params;
    }

    /** Method, url and body of the request, made from url and the current params. */
    protected abstract okhttp3.Request.Builder generateRequest();

    /**
     * On the main thread calls onStart, then builds and enqueues the request. The answer goes
     * through convertResponse on the network thread; onSuccess or onError, then onFinish, follow
     * on the main thread. A cancelled call reports nothing.
     */
    public void execute(final AbsCallback<T> callback) {
        Runnable start = () -> {
            callback.onStart(this);
            send(callback);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            OkGo.getInstance().getDelivery().post(start);
        }
    }

    private void send(AbsCallback<T> callback) {
        okhttp3.Request request;
        try {
            okhttp3.Request.Builder builder = generateRequest();
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getValue() != null) builder.header(e.getKey(), e.getValue());
            }
            request = builder.tag(tag).build();
        } catch (Throwable e) {
            deliver(callback, Response.<T>error(e, null));
            return;
        }
        enqueue(callback, request, retryCount);
    }

    private void enqueue(final AbsCallback<T> callback, final okhttp3.Request request, final int retriesLeft) {
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) return;
                if (retriesLeft > 0) {
                    enqueue(callback, request, retriesLeft - 1);
                } else {
                    deliver(callback, Response.<T>error(e, null));
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                if (!raw.isSuccessful()) {
                    raw.close();
                    deliver(callback, Response.<T>error(new IOException("HTTP " + raw.code() + " " + raw.message()), raw));
                    return;
                }
                Response<T> result;
                try {
                    result = Response.success(callback.convertResponse(raw), raw);
                } catch (Throwable t) {
                    result = Response.error(t, raw);
                }
                deliver(callback, result);
            }
        });
    }

    private void deliver(final AbsCallback<T> callback, final Response<T> response) {
        Handler delivery = OkGo.getInstance().getDelivery();
        delivery.post(() -> {
            if (response.getException() == null) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
            callback.onFinish();
        });
    }
}
