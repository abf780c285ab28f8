package com.wb.wy.erge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import videoserver.VideoServer;

/** Runs the app in Robolectric against the video server of stubs/ on port 6998. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    HttpServer server;

    @Before
    public void startServer() throws Exception
    {
        MainActivity.themeList = null;
        MainActivity.moduleVideos = new java.util.List[MainActivity.moduleIcons.length - 1];
        ThemeActivity.themeVideos = null;
        SearchActivity.searchResults.clear();
        AllVideosActivity.videoPageMaps.clear();
        server = VideoServer.start(6998);
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception
    {
        for (int i = 0; i < 500 && !condition.call(); i++)
        {
            idle();
        }
        assertTrue("timed out", condition.call());
    }

    /** Gives the network 20 ms and runs what is due on the main thread. */
    static void idle() throws InterruptedException
    {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void layout(View view)
    {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
    }

    /** Lays the list out and taps the item at position. */
    static void tap(RecyclerView list, int position)
    {
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static String started(Activity activity)
    {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    static boolean logged(String event)
    {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DataTJ"))
        {
            if (item.msg.equals(event)) return true;
        }
        return false;
    }

    /** Starts the home screen and waits for the theme list and the video lists. */
    static ActivityController<MainActivity> home() throws Exception
    {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(AppTest::allVideosLoaded);
        return home;
    }

    /** The themes' video lists arrive in any order; true once all have. */
    static boolean allVideosLoaded()
    {
        for (Object videos : MainActivity.moduleVideos) if (videos == null) return false;
        return true;
    }

    /** Opens a theme from home, taps its first video and starts the play screen it asks for. */
    static PlayVideoActivity player() throws Exception
    {
        home();
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, new Intent().putExtra("position", 1)).setup().get();
        final RecyclerView videos = theme.findViewById(R.id.theme_videos);
        waitFor(() -> videos.getAdapter() != null);
        tap(videos, 1);
        return Robolectric.buildActivity(PlayVideoActivity.class, shadowOf(theme).getNextStartedActivity()).setup().get();
    }
}
