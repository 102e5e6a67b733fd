/*
 * Sends a POST with an empty body to the configured url through one shared OkHttpClient,
 * asynchronously. The outcome goes to a ResponseCallback posted on the main looper. A transport
 * failure calls onError with the exception message. A reply that is not 2xx, fails to parse or
 * parses to null calls onFail; anything else calls onSuccess with the parsed object. The target
 * type comes from the callback subclass's own type argument.
 */
package com.veldador.sxyx.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Plain OkHttp requests outside Retrofit: post().url(u).execute(callback). The reply is parsed with
 * Gson into the callback's type argument; the callback runs on the main thread.
 */
public class HttpManager {

    /**
     * Shared by every request so that connections and dispatcher threads are reused.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String url;

    public static HttpManager post() {
        return new HttpManager();
    }

    public HttpManager url(String url) {
        this.url = url;
        return this;
    }

    public <T> void execute(final ResponseCallback<T> callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(null, new byte[0])).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Stays null for non-2xx replies and for parse exceptions, and both cases end in
                // onFail.
                T result = null;
                try {
                    if (response.isSuccessful()) {
                        result = new Gson().fromJson(response.body().string(), callback.type());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closed in finally so the response is released whether parsing succeeds or
                    // throws.
                    response.close();
                }
                // Copied into a final local because the anonymous Runnable can capture only
                // effectively final variables, and result is reassigned above.
                final T parsed = result;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (parsed == null) {
                            callback.onFail();
                        } else {
                            callback.onSuccess(parsed);
                        }
                    }
                });
            }
        });
    }

    public abstract static class ResponseCallback<T> {

        public abstract void onSuccess(T response);

        public abstract void onFail();

        public abstract void onError(String error);

        Type type() {
            // For new ResponseCallback<Foo>() {...} this yields Foo. A callback whose superclass
            // is raw fails the ParameterizedType cast, and a generic subclass yields a type
            // variable rather than a concrete class.
            return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        }
    }
}
