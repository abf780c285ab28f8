package com.wb.wy.erge;

import com.bumptech.glide.module.AppGlideModule;

/*Glide 的应用模块配置*/
public class MyPictureModule extends AppGlideModule
{
}
