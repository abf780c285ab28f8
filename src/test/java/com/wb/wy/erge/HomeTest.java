package com.wb.wy.erge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import bean.AppParams;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric tests of the home screen, each run against the stub server and the static state that
 * AppTest resets before every test. They cover the splash dialog and video loading on start, and
 * what each row does with and without network. They also cover how row zero hides and reappears
 * depending on a MyVideos folder, a theme list longer than the rows, the search button, and
 * back-button handling of the drawer and exit dialog.
 */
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
        waitFor(AppTest::allVideosLoaded);
        RecyclerView rows = home.findViewById(R.id.erGeModules);
        assertEquals(7, rows.getAdapter().getItemCount());
        // tap lays the list out, which the lookup of the holder at position 1 below needs.
        tap(rows, 1);
        ImageView image = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_img1);
        assertEquals(R.mipmap.bbza, shadowOf(image.getDrawable()).getCreatedFromResId());
        for (int i = 0; i < 6; i++)
        {
            // Lists arrive in any order, so this checks that each slot still matches its theme by
            // index: slot i's first video ID must begin with theme i's ID and a dash.
            assertTrue(MainActivity.moduleVideos[i].get(0).getID().startsWith(MainActivity.themeList.get(i).getID() + "-"));
        }
        waitFor(() -> !splash.isShowing());
    }

    @Test
    public void withoutNetworkOnlyRowZeroOpens() throws Exception
    {
        // Stopped before the activity starts, so every request it makes fails.
        server.stop(0);
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        RecyclerView rows = home.findViewById(R.id.erGeModules);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(7, rows.getAdapter().getItemCount());
        tap(rows, 0);
        assertEquals(MyVideosActivity.class.getName(), started(home));
        // Row 3 is a theme row; offline it shows a toast and starts nothing, unlike row 0.
        tap(rows, 3);
        assertEquals("请开启网络再试", ShadowToast.getTextOfLatestToast());
        assertNull(started(home));
    }

    @Test
    public void rowsOpenMyVideosOrAThemeOrSayComingSoon() throws Exception
    {
        MainActivity home = home().get();
        RecyclerView rows = home.findViewById(R.id.erGeModules);
        tap(rows, 0);
        assertEquals(MyVideosActivity.class.getName(), started(home));
        // Row 0 logs no tap_map event, while row 3 below logs tap_map=14.
        assertFalse(logged("tap_map=11"));
        tap(rows, 3);
        Intent theme = shadowOf(home).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), theme.getComponent().getClassName());
        assertEquals(3, theme.getIntExtra("position", 0));
        assertTrue(logged("tap_map=14"));
        // Row 6, the seventh row, opens nothing and only shows the coming-soon toast.
        tap(rows, 6);
        assertEquals("敬请期待！", ShadowToast.getTextOfLatestToast());
        assertNull(started(home));
    }

    @Test
    public void rowZeroShowsAfterARestartThatFindsDownloads() throws Exception
    {
        ActivityController<MainActivity> home = home();
        RecyclerView rows = home.get().findViewById(R.id.erGeModules);
        tap(rows, 0);
        // With no MyVideos folder, row zero is collapsed to zero height.
        assertEquals(0, rows.findViewHolderForAdapterPosition(0).itemView.getHeight());
        // A holder outside the list, bound to several positions in turn, imitates recycling: each
        // bind must set height and visibility itself.
        RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(holder, 0);
        rows.getAdapter().bindViewHolder(holder, 1); // the hidden row's view reused for row 1
        assertTrue(holder.itemView.getLayoutParams().height > 0);
        rows.getAdapter().bindViewHolder(holder, 0);
        // Creating this folder is enough for row zero's next bind to show its second image.
        new File(home.get().getExternalFilesDir(null), "MyVideos").mkdirs();
        rows.getAdapter().bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.item_img2).getVisibility());
        // The restart cycle makes the visible list pick the folder up, so the row then lays out
        // with positive height.
        home.pause().stop().restart().start().resume();
        tap(rows, 0);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(row.getHeight() > 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_img1).getVisibility());
    }

    @Test
    public void moreThanSevenThemesLoadAndOpenWithoutCrashing() throws Exception
    {
        server.stop(0);
        // The body is {"data":[...]} with nine identical entries of ID 11; the handler below sends
        // it for every path, so the theme list and each video request receive the same nine-entry
        // body.
        byte[] nine = ("{\"data\":[" + String.join(",", Collections.nCopies(9, "{\"ID\":\"11\"}")) + "]}").getBytes();
        server = HttpServer.create(new InetSocketAddress(6998), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, nine.length);
            exchange.getResponseBody().write(nine);
            exchange.close();
        });
        server.start();
        home();
        // About half a second more for late responses for the nine themes.
        for (int i = 0; i < 25; i++) idle();
        // Position 7 is past the seven home rows.
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, new Intent().putExtra("position", 7)).setup().get();
        RecyclerView videos = theme.findViewById(R.id.theme_videos);
        waitFor(() -> videos.getAdapter() != null);
    }

    @Test
    public void searchButtonOpensSearch() throws Exception
    {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.fab).performClick();
        assertEquals(SearchActivity.class.getName(), started(home));
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeQuitting() throws Exception
    {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer needs a measured size before it can open.
        layout(drawer);
        drawer.openDrawer(Gravity.START, false);
        home.onBackPressed();
        waitFor(() -> {
            drawer.computeScroll(); // what drawing does on a device
            return !drawer.isDrawerOpen(Gravity.START);
        });
        home.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The negative button only dismisses the dialog; the activity keeps running.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !exit.isShowing());
        assertFalse(home.isFinishing());
    }
}
