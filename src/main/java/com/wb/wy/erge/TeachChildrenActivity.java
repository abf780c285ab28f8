/*
 * Declares an activity that adds nothing to BaseActivity.
 */
package com.wb.wy.erge;

public class TeachChildrenActivity extends BaseActivity {
}
