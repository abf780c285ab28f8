package com.google.extra.platform;

/** Stand-in for the platform SDK (not served here): the project id that the SDK is set up with. */
public class Utils
{
    public static String get_prjid()
    {
        return "1";
    }
}
