package com.wb.wy.erge;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/*Glide 的应用模块配置*/
@GlideModule(glideName = "ImageLoader")
public class MyPictureModule extends AppGlideModule
{
}
