package com.umeng.socialize.media;

import android.content.Context;

/** Part of the share SDK stand-in: a thumbnail from the app's resources. */
public class UMImage
{
    public final int resId;

    public UMImage(Context context, int resId)
    {
        this.resId = resId;
    }
}
