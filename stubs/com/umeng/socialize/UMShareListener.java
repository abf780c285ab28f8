package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Part of the share SDK stand-in: the answer to a share. */
public interface UMShareListener
{
    void onStart(SHARE_MEDIA shareMedia);

    void onResult(SHARE_MEDIA shareMedia);

    void onError(SHARE_MEDIA shareMedia, Throwable throwable);

    void onCancel(SHARE_MEDIA shareMedia);
}
