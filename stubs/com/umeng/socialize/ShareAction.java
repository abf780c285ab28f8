package com.umeng.socialize;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for the share SDK (no WeChat here): share() answers at once through the listener,
 * onResult for a web page with a URL and a title, onError otherwise.
 */
public class ShareAction
{
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity)
    {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform)
    {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web)
    {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener)
    {
        this.listener = listener;
        return this;
    }

    public void share()
    {
        listener.onStart(platform);
        if (platform != null && web != null && !TextUtils.isEmpty(web.url) && !TextUtils.isEmpty(web.title))
        {
            listener.onResult(platform);
        }
        else
        {
            listener.onError(platform, new IllegalArgumentException("nothing to share"));
        }
    }
}
