package com.umeng.socialize.bean;

/** Part of the share SDK stand-in: the platforms shared to. */
public enum SHARE_MEDIA
{
    WEIXIN
}
