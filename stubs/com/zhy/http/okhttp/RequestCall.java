package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Part of the okhttputils stand-in: the request builder and its call. POST params go as a form,
 * GET params on the query; the callback runs on the main thread.
 */
public class RequestCall
{
    private final boolean post;
    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    RequestCall(boolean post)
    {
        this.post = post;
    }

    public RequestCall url(String url)
    {
        this.url = url;
        return this;
    }

    public RequestCall addParams(String key, String value)
    {
        params.put(key, value);
        return this;
    }

    public RequestCall build()
    {
        return this;
    }

    public <T> void execute(final Callback<T> callback)
    {
        final Handler main = new Handler(Looper.getMainLooper());
        final Request request;
        try
        {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet())
            {
                String value = param.getValue() == null ? "" : param.getValue();
                if (post) form.add(param.getKey(), value);
                else query.addQueryParameter(param.getKey(), value);
            }
            Request.Builder builder = new Request.Builder().url(query.build());
            request = post ? builder.post(form.build()).build() : builder.build();
        }
        catch (final IllegalArgumentException e)
        {
            main.post(() -> callback.onError(null, e, 0));
            return;
        }
        main.post(() -> callback.onBefore(request, 0));
        // Unlike okhttputils, no onAfter follows the answer, since this Callback has none.
        OkHttpUtils.client.newCall(request).enqueue(new okhttp3.Callback()
        {
            @Override
            public void onFailure(final Call call, final IOException e)
            {
                main.post(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(final Call call, Response response)
            {
                try
                {
                    if (!response.isSuccessful())
                    {
                        throw new IOException("HTTP " + response.code() + " for " + request.url());
                    }
                    final T result = callback.parseNetworkResponse(response, 0);
                    main.post(() -> callback.onResponse(result, 0));
                }
                catch (final Exception e)
                {
                    main.post(() -> callback.onError(call, e, 0));
                }
                finally
                {
                    response.close();
                }
            }
        });
    }
}
