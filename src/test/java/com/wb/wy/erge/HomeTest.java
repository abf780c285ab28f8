package com.wb.wy.erge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import bean.AppParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest
{
    @Test
    public void startShowsSplashThenThemesAndLoadsTheirVideos() throws Exception
    {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertEquals("com.wb.wy.erge", AppParams.appid);
        assertTrue(logged("ad_show=yuer_banner"));
        waitFor(() -> MainActivity.moduleVideos[5] != null && MainActivity.moduleVideos[0] != null);
        RecyclerView rows = home.findViewById(R.id.erGeModules);
        assertEquals(7, rows.getAdapter().getItemCount());
        tap(rows, 1);
        ImageView image = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_img1);
        assertEquals(R.mipmap.bbza, shadowOf(image.getDrawable()).getCreatedFromResId());
        for (int i = 0; i < 6; i++)
        {
            assertTrue(MainActivity.moduleVideos[i].get(0).getID().startsWith(MainActivity.themeList.get(i).getID() + "-"));
        }
        waitFor(() -> !splash.isShowing());
    }

    @Test
    public void withoutNetworkOnlyRowZeroOpens() throws Exception
    {
        server.stop(0);
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        RecyclerView rows = home.findViewById(R.id.erGeModules);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(7, rows.getAdapter().getItemCount());
        tap(rows, 0);
        assertEquals(MyVideosActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tap(rows, 3);
        assertEquals("请开启网络再试", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }
}
