package com.libVigame;

import android.app.Activity;

/** Stand-in for the platform SDK's loader (not served here): nothing to load without the SDK. */
public class VigameLoader
{
    public static void f(Activity activity)
    {
    }
}
