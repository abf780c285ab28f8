/*
 * Drives PlayVideoActivity, mostly reached through AppTest.player() from the second video of theme
 * 1. It covers the player's list and current index; switching videos by tapping the side list or
 * by the nextVideo and ExitFullScreen broadcasts; and the player moving on by itself. It also
 * covers download with storage granted or refused and with a name that leads outside the folder,
 * and share behind its own permission request. Last, it checks that AllVideosActivity builds one
 * map per slot and hands the tapped list to a new play screen.
 */
package com.wb.wy.erge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.jzvd.JZUserAction;
import cn.jzvd.JZVideoPlayer;

import custom.MyJCVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The play screen, its player view, download, share and the all-videos screen. */
public class PlayTest extends AppTest
{
    /**
     * Four-entry results passed straight to onRequestPermissionsResult in place of the system
     * dialog, whatever permissions were asked for.
     */
    static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
            PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
    static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
            PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    @Test
    public void playsTheListAtTheTappedVideoAndSwitchesOnTap() throws Exception
    {
        AllVideosActivity.videoPageMaps.add(new java.util.LinkedHashMap<>()); // all videos seen before
        PlayVideoActivity play = player();
        MyJCVideoView player = play.findViewById(R.id.videoplayer);
        TextView name = play.findViewById(R.id.video_name);
        // When play starts from a theme, the player's list is that theme's names in order, despite
        // the stale entry in videoPageMaps; index 1 is the tapped video.
        assertEquals(Arrays.asList("早上好", "刷牙歌", "洗手歌"), Arrays.asList(player.urlMap.keySet().toArray()));
        assertEquals(1, player.currentUrlMapIndex);
        // Playback starts at once, so the player is preparing.
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
        assertEquals("刷牙歌", name.getText().toString());
        RecyclerView list = play.findViewById(R.id.in_play_all_videos);
        assertEquals(3, list.getAdapter().getItemCount());
        // A tap in the side list changes both the player index and the title.
        tap(list, 0);
        assertEquals(0, player.currentUrlMapIndex);
        assertEquals("早上好", name.getText().toString());
        // The same broadcast the player sends on completion; the screen updates the title to
        // position 2.
        play.sendBroadcast(new Intent("nextVideo").putExtra("position", 2));
        waitFor(() -> name.getText().toString().equals("洗手歌"));
        // Releasing stops the player, so the ExitFullScreen handler can be seen restarting it as
        // preparing.
        JZVideoPlayer.releaseAllVideos();
        play.sendBroadcast(new Intent("ExitFullScreen"));
        waitFor(() -> player.currentState == JZVideoPlayer.CURRENT_STATE_PREPARING);
        // The back button finishes the screen.
        play.findViewById(R.id.play_video_activity_back).performClick();
        assertTrue(play.isFinishing());
    }

    @Test
    public void playerGoesOnToTheNextVideoAndTellsTheScreen() throws Exception
    {
        PlayVideoActivity play = player();
        MyJCVideoView player = play.findViewById(R.id.videoplayer);
        // Waits until a media player exists before faking completion.
        waitFor(() -> cn.jzvd.JZMediaManager.instance().mediaPlayer != null);
        player.onAutoCompletion();
        // Not in full screen, so the view itself moves from index 1 to 2.
        assertEquals(2, player.currentUrlMapIndex);
        waitFor(() -> ((TextView) play.findViewById(R.id.video_name)).getText().toString().equals("洗手歌"));
        player.onEvent(JZUserAction.ON_QUIT_FULLSCREEN);
        // Index 1, because the nextVideo broadcast sent during completion comes first in the
        // application's broadcast list.
        assertEquals("ExitFullScreen", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(1).getAction());
    }

    @Test
    public void downloadAsksForStorageThenSavesTheVideoOnce() throws Exception
    {
        PlayVideoActivity play = player();
        // Picks video 2, so the saved file is named after it.
        tap((RecyclerView) play.findViewById(R.id.in_play_all_videos), 2);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(play); // e.g. the permission dialog
        // The chosen video must survive a pause and resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(play);
        play.findViewById(R.id.download).performClick();
        // The download tap logs the video ID before permission is asked.
        assertTrue(logged("download=12-2"));
        ShadowActivity.PermissionsRequest request = shadowOf(play).getLastRequestedPermission();
        // Download's request code, which must be passed back to onRequestPermissionsResult.
        assertEquals(1, request.requestCode);
        // Granted in the shadow too, so permission checks after the callback pass.
        shadowOf(play.getApplication()).grantPermissions(request.requestedPermissions);
        play.onRequestPermissionsResult(1, request.requestedPermissions, GRANTED);
        View progress = play.findViewById(R.id.download_progressbar);
        // The progress bar shows while downloading and is gone once the success toast appears.
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> "视频已下载成功，保存在本地/MyVideos".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, progress.getVisibility());
        File video = new File(play.getExternalFilesDir(null), "MyVideos/洗手歌");
        // The saved file is named after the video; its bytes start with the stub content for 12-2,
        // showing that the right URL was fetched.
        assertTrue(new String(Files.readAllBytes(video.toPath()), "UTF-8").startsWith("12-2.mp4\n12-2.mp4"));
        // The image URL is kept in MyVideoImgUrl under the video name, where the my-videos screen
        // reads it.
        assertEquals("http://ks.videolist.example:6998/files/12-2.png", play.getSharedPreferences("MyVideoImgUrl", 0).getString("洗手歌", ""));
        play.findViewById(R.id.download).performClick();
        // A second tap finds the existing file and only shows a toast.
        assertEquals("视频已下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadRefusedOrOutsideTheFolderSavesNothing() throws Exception
    {
        PlayVideoActivity play = player();
        // Denied results show a dialog whose positive button opens the app's settings page.
        play.onRequestPermissionsResult(1, new String[2], DENIED);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !settings.isShowing());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(play).getNextStartedActivity().getAction());
        // A name containing ".." would resolve outside MyVideos; the screen must write nothing
        // there and show no toast.
        Intent escaping = new Intent().putExtra("videoUrl", "http://videos.example:6998/files/11-0.mp4").putExtra("videoName", "../escape");
        PlayVideoActivity bad = Robolectric.buildActivity(PlayVideoActivity.class, escaping).setup().get();
        // A grant is delivered directly, without a download tap, to reach the save step.
        bad.onRequestPermissionsResult(1, new String[2], GRANTED);
        for (int i = 0; i < 25; i++) idle();
        assertFalse(new File(bad.getExternalFilesDir(null), "escape").exists());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAsksForPermissionsThenSharesThePage() throws Exception
    {
        PlayVideoActivity play = player();
        play.findViewById(R.id.share).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(play).getLastRequestedPermission();
        // Share uses its own request code, separate from download's code 1.
        assertEquals(0x7b, request.requestCode);
        play.onRequestPermissionsResult(0x7b, request.requestedPermissions, GRANTED);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(logged("share=suc"));
        // Denied share results show a dialog.
        play.onRequestPermissionsResult(0x7b, request.requestedPermissions, DENIED);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void allVideosPagesEachThemeAndPlaysTheTappedList() throws Exception
    {
        PlayVideoActivity play = player();
        play.findViewById(R.id.btn_all_videos).performClick();
        Intent all = shadowOf(play).getNextStartedActivity();
        AllVideosActivity allVideos = Robolectric.buildActivity(AllVideosActivity.class, all).setup().get();
        // Six maps, one per moduleVideos slot; home() loaded them all.
        assertEquals(6, AllVideosActivity.videoPageMaps.size());
        // Slot 3's map holds each video name mapped to its download URL.
        assertEquals(MainActivity.moduleVideos[3].get(2).getDownload(), AllVideosActivity.videoPageMaps.get(3).get("小燕子"));
        ViewPager pager = allVideos.findViewById(R.id.all_videos_pager);
        assertEquals(6, pager.getAdapter().getCount());
        // instantiateItem is called directly to get page 2's grid; with every slot loaded, page 2
        // is slot 2.
        tap((RecyclerView) pager.getAdapter().instantiateItem(pager, 2), 1);
        Intent intent = shadowOf(allVideos).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("videosUrlMapsId", 0));
        assertEquals(1, intent.getIntExtra("videoPosition", 0));
        PlayVideoActivity replay = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        MyJCVideoView player = replay.findViewById(R.id.videoplayer);
        // The new play screen uses the map at index videosUrlMapsId as its list.
        assertEquals(AllVideosActivity.videoPageMaps.get(2), player.urlMap);
        assertEquals(1, player.currentUrlMapIndex);
        RecyclerView list = replay.findViewById(R.id.in_play_all_videos);
        // Tapping in the side list works with a list that came from the all-videos screen.
        tap(list, 2);
        assertEquals("捉泥鳅", ((TextView) replay.findViewById(R.id.video_name)).getText().toString());
    }
}
