package com.libTJ;

import android.util.Log;

/** Stand-in for the platform SDK's statistics (not served here): each event goes to the log, tag DataTJ. */
public class DataTJManagerNative
{
    public static void event(String name, String value)
    {
        Log.i("DataTJ", name + "=" + value);
    }
}
