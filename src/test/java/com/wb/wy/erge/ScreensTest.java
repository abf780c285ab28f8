/*
 * Covers ThemeActivity, SearchActivity and MyVideosActivity against the stub server and a prepared
 * download folder. For a theme it checks the title image, the two-column grid of its videos and
 * the extras a tapped video passes on. For search it checks gathering all 21 videos, filtering by
 * name, and playing a result with the result list as the player's list; it also checks that
 * nothing is gathered offline or before the theme list exists. For my videos it checks listing
 * files with images from preferences and playing the tapped file in the same screen.
 */
package com.wb.wy.erge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JZMediaManager;

import custom.MyJCVideoView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The theme, search and my-videos screens. */
public class ScreensTest extends AppTest
{
    @Test
    public void themeShowsItsVideosAndPlaysTheTappedOne() throws Exception
    {
        Robolectric.buildActivity(ThemeActivity.class, new Intent().putExtra("position", 2)).setup(); // no theme list yet
        // Then loads the theme list and every slot before opening the same theme again for real.
        home();
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, new Intent().putExtra("position", 2)).setup().get();
        ImageView title = theme.findViewById(R.id.theme_title);
        // The title image is a resource picked by the theme position.
        assertEquals(R.mipmap.bbgxsp, shadowOf(title.getDrawable()).getCreatedFromResId());
        RecyclerView videos = theme.findViewById(R.id.theme_videos);
        waitFor(() -> videos.getAdapter() != null);
        // The stub gives this theme three videos; the tap on index 1 below yields the 13-1 extras.
        assertEquals(3, videos.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) videos.getLayoutManager()).getSpanCount());
        tap(videos, 1);
        Intent play = shadowOf(theme).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("数鸭子", play.getStringExtra("videoName"));
        assertEquals("http://ks.videolist.example:6998/files/13-1.mp4", play.getStringExtra("videoUrl"));
        assertEquals("http://ks.videolist.example:6998/files/13-1.png", play.getStringExtra("videoImgUrl"));
        assertEquals("13-1", play.getStringExtra("videoId"));
        // The position extra is the tapped index.
        assertEquals(1, play.getIntExtra("videoPosition", 0));
        theme.findViewById(R.id.theme_activity_back).performClick();
        assertTrue(theme.isFinishing());
    }

    @Test
    public void searchShowsTheVideosWhoseNamesHoldTheQuery() throws Exception
    {
        home();
        SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
        // 21 is the total over all themes; search gathers them itself, so the test waits.
        waitFor(() -> search.allVideos.size() == 21);
        ViewGroup searchView = search.findViewById(R.id.search_view);
        // The EditText is the search view's second child; the first child is the back button
        // clicked at the end.
        EditText query = (EditText) searchView.getChildAt(1);
        query.setText("小");
        // Search runs on the IME search action, not on each text change.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.searched_videos);
        // Six video names contain the query.
        assertEquals(6, results.getAdapter().getItemCount());
        assertTrue(logged("tap_query=小"));
        ThemeActivity.themeVideos = MainActivity.moduleVideos[0]; // a theme seen before
        tap(results, 1);
        PlayVideoActivity play = Robolectric.buildActivity(PlayVideoActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        MyJCVideoView player = play.findViewById(R.id.videoplayer);
        // The tapped result's URL plays, with the six results, not the earlier theme's videos, as
        // the player's list.
        assertEquals(SearchActivity.searchResults.get(1).getDownload(), player.getCurrentUrl());
        assertEquals(6, player.urlMap.size());
        query.setText("没有这首");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A query with no match empties the list.
        assertEquals(0, results.getAdapter().getItemCount());
        searchView.getChildAt(0).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void searchGathersNothingWithoutNetworkOrThemeList() throws Exception
    {
        // Opened before home(), so no theme list exists yet.
        SearchActivity noThemes = Robolectric.setupActivity(SearchActivity.class);
        home();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The second search screen starts with no active network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SearchActivity offline = Robolectric.setupActivity(SearchActivity.class);
        // Gives any pending loading time to run before asserting that neither screen gathered
        // anything.
        for (int i = 0; i < 25; i++) idle();
        assertEquals(0, noThemes.allVideos.size());
        assertEquals(0, offline.allVideos.size());
    }

    @Test
    public void myVideosListsTheDownloadsAndPlaysTheTappedOne() throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getExternalFilesDir(null), "MyVideos");
        dir.mkdirs();
        File video = new File(dir, "小星星");
        // An empty file is enough; the screen lists what is in the folder.
        new FileOutputStream(video).close();
        // Saves the image URL the same way a download does.
        app.getSharedPreferences("MyVideoImgUrl", Context.MODE_PRIVATE).edit().putString("小星星", "http://videos.example:6998/files/11-0.png").commit();
        MyVideosActivity myVideos = Robolectric.setupActivity(MyVideosActivity.class);
        RecyclerView grid = myVideos.findViewById(R.id.activity_my_videos_recyclerView);
        assertEquals(1, grid.getAdapter().getItemCount());
        // The tap plays in this screen's own player rather than starting a new activity.
        tap(grid, 0);
        View item = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("小星星", ((TextView) item.findViewById(R.id.my_video_title)).getText().toString());
        waitFor(() -> ((ImageView) item.findViewById(R.id.my_video_icon)).getDrawable() != null);
        MyJCVideoView player = myVideos.findViewById(R.id.myOwnVideoPlay);
        // The current URL is the file's absolute path.
        assertEquals(video.getAbsolutePath(), JZMediaManager.CURRENT_PLAYING_URL);
        // A one-file list, so the index is 0.
        assertEquals(0, player.currentUrlMapIndex);
        myVideos.findViewById(R.id.my_video_activity_back).performClick();
        assertTrue(myVideos.isFinishing());
    }
}
