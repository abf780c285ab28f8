package com.zhy.http.okhttp;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the okhttputils library (not served here): builds GET and POST requests and hands
 * them to okhttp3. Only the members that the app calls.
 */
public class OkHttpUtils
{
    static final OkHttpClient client = new OkHttpClient();

    public static RequestCall get()
    {
        return new RequestCall(false);
    }

    public static RequestCall post()
    {
        return new RequestCall(true);
    }
}
