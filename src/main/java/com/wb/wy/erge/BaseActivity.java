package com.wb.wy.erge;

import android.support.v7.app.AppCompatActivity;

/*所有activity的基类*/
public class BaseActivity extends AppCompatActivity
{
}
