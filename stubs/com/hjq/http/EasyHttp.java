/*
 * Stand-in for the EasyHttp client, which no registry here serves: POSTs the fields of a request
 * api as a form to the server address with OkHttp, and calls the listener back on the main thread.
 */
package com.hjq.http;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.OnHttpListener;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class EasyHttp {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static String sServer;

    public static void setServer(String server) {
        sServer = server;
    }

    public static PostRequest post(LifecycleOwner lifecycleOwner) {
        return new PostRequest();
    }

    public static final class PostRequest {

        private IRequestApi mApi;

        public PostRequest api(IRequestApi api) {
            mApi = api;
            return this;
        }

        public void request(OnHttpListener<String> listener) {
            FormBody.Builder form = new FormBody.Builder();
            try {
                for (Field field : mApi.getClass().getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) continue;
                    field.setAccessible(true);
                    Object value = field.get(mApi);
                    if (value != null) form.add(field.getName(), String.valueOf(value));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            Call call = CLIENT.newCall(new Request.Builder().url(sServer).post(form.build()).build());
            MAIN.post(() -> listener.onStart(call));
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try (Response r = response) {
                        if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
                        String body = r.body().string();
                        MAIN.post(() -> {
                            listener.onSucceed(body);
                            listener.onEnd(call);
                        });
                    } catch (IOException e) {
                        onFailure(call, e);
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    MAIN.post(() -> {
                        listener.onFail(e);
                        listener.onEnd(call);
                    });
                }
            });
        }
    }
}
