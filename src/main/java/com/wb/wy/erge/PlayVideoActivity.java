/*
 * Plays one video from a shared list and lets the user switch videos, download the current one, or
 * share a link to the WEIXIN platform. onCreate takes the list from ThemeActivity.themeVideos when
 * that is set, and from SearchActivity.searchResults otherwise. It hands the player a name-to-URL
 * map together with the current position. The current video's URL, name, image, id and position
 * are fields: list taps and the "nextVideo" broadcast change them, and download and share read
 * them. Download and share check runtime permissions first, and onRequestPermissionsResult resumes
 * the action by request code. onResume sets up and restarts the player, onPause releases it, and
 * onDestroy unregisters both receivers.
 */
package com.wb.wy.erge;

import adapter.PlayVideoActivityAdapter;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bean.ThemeVideos;

import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.libTJ.DataTJManagerNative;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import custom.MyJCVideoView;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class PlayVideoActivity extends BaseActivity {

    private static String TAG = "PlayVideoActivity";
    private MyJCVideoView player;
    private String videoUrl;
    private String videoName;
    /**
     * Kept in insertion order so entries line up with the videos list, which the player indexes by
     * videoPosition. A duplicate name overwrites the earlier entry's URL but keeps its original
     * slot. For example, names A, B, A give {A: third URL, B: second URL}, so the map can be
     * shorter than the list.
     */
    private LinkedHashMap<String ,String > videoUrlMap = new LinkedHashMap<>();
    private ImageView backButton;
    private RecyclerView allVideosList;
    private TextView allVideosButton;
    private PlayVideoActivityAdapter videoAdapter;
    private TextView videoNameText;
    private ImageView downloadButton;
    private ProgressBar downloadProgress;
    private List<ThemeVideos.DataBean> videos;
    private int videoPosition;
    private String videoImgUrl;
    /**
     * The two request codes tell onRequestPermissionsResult whether to resume a download or a
     * share.
     */
    private static final int STORAGE_PERMISSION_REQUEST = 1;
    private static final int SHARE_PERMISSION_REQUEST = 0x7b;
    private static String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private LinearLayout adLayout;
    private String videoId;
    private ImageView shareButton;
    private BroadcastReceiver nextVideoReceiver;
    private BroadcastReceiver exitFullScreenReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_palay_video);
        // SearchActivity sets themeVideos to null before opening this screen, so a search hit
        // falls through to searchResults.
        if (ThemeActivity.themeVideos != null) {
            videos = ThemeActivity.themeVideos;
        }
        else {
            videos = SearchActivity.searchResults;
        }
        // The order matters: initPlayer builds the URL map by iterating videos, so videos must be
        // assigned first. It also sets videoNameText and player, which both receivers use.
        initPlayer();
        registerNextVideoReceiver();
        registerExitFullScreenReceiver();
        initVideoList();
        initDownloadButton();
        initShareButton();
        initAdLayout();
    }

    private void initPlayer() {
        videoUrl = getIntent().getStringExtra("videoUrl");
        videoName = getIntent().getStringExtra("videoName");
        videoImgUrl = getIntent().getStringExtra("videoImgUrl");
        videoId = getIntent().getStringExtra("videoId");
        // Defaults to 0 when the launching intent carries no position.
        videoPosition = getIntent().getIntExtra("videoPosition", 0);
        buildVideoUrlMap();
        player = findViewById(R.id.videoplayer);
        player.setUp(videoUrlMap, videoPosition, 0, videoName);
        player.startVideo();
        // Reports a "playVideo" event with the starting video's id; list taps below do not report
        // this event.
        DataTJManagerNative.event("playVideo", videoId);
        Glide.with(this).load(videoImgUrl).into(player.thumbImageView);
        videoNameText = findViewById(R.id.video_name);
        videoNameText.setText(videoName);
        backButton = findViewById(R.id.play_video_activity_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void registerNextVideoReceiver() {
        nextVideoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the current-video fields and the title change here; the player is not
                // called. A position outside the list makes videos.get throw.
                videoPosition = intent.getIntExtra("position", 0);
                ThemeVideos.DataBean video = videos.get(videoPosition);
                videoUrl = video.getDownload();
                videoName = video.getVideoName();
                videoImgUrl = video.getImg_Url();
                videoId = video.getID();
                videoNameText.setText(videos.get(videoPosition).getVideoName());
                DataTJManagerNative.event("playVideo", videoId);
            }
        };
        IntentFilter nextVideoFilter = new IntentFilter("nextVideo");
        registerReceiver(nextVideoReceiver, nextVideoFilter);
    }

    private void registerExitFullScreenReceiver() {
        exitFullScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Re-sets up from the map and the current position, so playback resumes on
                // whichever video was selected last rather than the one the activity started with.
                player.setUp(videoUrlMap, videoPosition, 0, videoName);
                player.startVideo();
            }
        };
        IntentFilter exitFullScreenFilter = new IntentFilter("ExitFullScreen");
        registerReceiver(exitFullScreenReceiver, exitFullScreenFilter);
    }

    /**
     * Called once from initPlayer, and appends each video's name mapped to its download URL;
     * onResume may later replace the whole map.
     */
    private void buildVideoUrlMap() {
        for (ThemeVideos.DataBean video : videos) {
            String videoname = video.getVideoName();
            String videourl = video.getDownload();
            videoUrlMap.put(videoname, videourl);
        }
    }

    private void initVideoList() {
        allVideosList = findViewById(R.id.in_play_all_videos);
        allVideosList.setLayoutManager(new LinearLayoutManager(this));
        videoAdapter = new PlayVideoActivityAdapter(this, videos);
        allVideosList.setAdapter(videoAdapter);
        allVideosList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        videoAdapter.setOnItemClickListener(new PlayVideoActivityAdapter.PlayVideoItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                videoUrl = videos.get(position).getDownload();
                videoImgUrl = videos.get(position).getImg_Url();
                videoName = videos.get(position).getVideoName();
                videoId = videos.get(position).getID();
                videoPosition = position;
                // Switches the player to the tapped index, then starts it. The fields set just
                // above are what a later download or share uses.
                player.onStatePreparingChangingUrl(position, position);
                player.startVideo();
                videoNameText.setText(videoName);
            }
        });
        allVideosButton = findViewById(R.id.btn_all_videos);
        allVideosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toAllVideos = new Intent(PlayVideoActivity.this, AllVideosActivity.class);
                startActivity(toAllVideos);
                // Finishing here means going back from the all-videos screen does not return to
                // this player.
                finish();
            }
        });
    }

    private void initDownloadButton() {
        downloadProgress = findViewById(R.id.download_progressbar);
        downloadButton = findViewById(R.id.download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDownload(PlayVideoActivity.this);
                // Reported on every click as soon as requestDownload returns, whether the download
                // started, is waiting on permission, or was skipped.
                DataTJManagerNative.event("download",videoId);
            }
        });
    }

    private void initShareButton() {
        shareButton = findViewById(R.id.share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestShare(PlayVideoActivity.this);
                DataTJManagerNative.event("share", "click");
            }
        });
    }

    private void initAdLayout() {
        adLayout = findViewById(R.id.ad_layout);
    }

    /**
     * The activity argument is used only for the permission request; the check itself uses this
     * activity. When either storage permission is missing, the download resumes in
     * onRequestPermissionsResult. Any exception is printed and swallowed.
     */
    public void requestDownload(Activity activity) {
        try {
            if (!hasAllPermissions(STORAGE_PERMISSIONS)) {
                ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, STORAGE_PERMISSION_REQUEST);
            } else {
                // 下载
                downloadVideo(videoUrl, videoName, videoImgUrl);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stops at the first permission not granted. An empty array yields true.
     */
    private boolean hasAllPermissions(String[] permissions){
        for(String permission : permissions){
            if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return  true;
    }

    private void requestShare(Activity activity) {
        // Runtime permissions apply from API 23. Below that level the share starts directly.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if (!hasAllPermissions(mPermissionList)) {
                ActivityCompat.requestPermissions(this, mPermissionList, SHARE_PERMISSION_REQUEST);
            }else {
                shareToWeixin();
            }
        } else {
            shareToWeixin();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a request that returned every result as granted starts the download. An empty
        // grantResults array leaves isAllGranted true, so the download starts then as well.
        if (requestCode == STORAGE_PERMISSION_REQUEST) {
            //判断是否所有权限同意
            boolean isAllGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            if (isAllGranted) {
                // 下载
                downloadVideo(videoUrl, videoName, videoImgUrl);
            } else {
                // Any denial shows a dialog that points the user to the app's settings page
                // instead of asking again.
                showPermissionDialog(STORAGE_PERMISSION_REQUEST);
            }
        }

        if(requestCode == SHARE_PERMISSION_REQUEST){
            //判断是否所有权限同意
            boolean isAllGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            if (isAllGranted) {
                // 分享
                shareToWeixin();
            } else {
                showPermissionDialog(SHARE_PERMISSION_REQUEST);
            }
        }
    }

    /**
     * Builds a web link with a title, the app icon as thumbnail, and a description, then sends it
     * to SHARE_MEDIA.WEIXIN. Each outcome shows a centred toast, but only success reports a
     * "share" event.
     */
    private void shareToWeixin() {
        UMImage image = new UMImage(this, R.mipmap.icon_76);//资源文件
        UMWeb web = new UMWeb("http://news.songshare.example/song_share/index.html");
        web.setTitle("儿歌乖乖");//标题
        web.setThumb(image);  //缩略图
        web.setDescription("好听好玩的儿歌尽在这里，和孩子一起玩耍吧!");//描述

        //上图标题+描述+缩略图都有了
        new ShareAction(this)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA shareMedia) {
                    }
                    @Override
                    public void onResult(SHARE_MEDIA shareMedia) {
                        Toast toast = Toast.makeText(PlayVideoActivity.this, "分享成功", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        DataTJManagerNative.event("share", "suc");
                    }
                    @Override
                    public void onError(SHARE_MEDIA shareMedia, Throwable throwable) {
                        Toast toast = Toast.makeText(PlayVideoActivity.this, "分享失败", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    @Override
                    public void onCancel(SHARE_MEDIA shareMedia) {
                        Toast toast = Toast.makeText(PlayVideoActivity.this, "分享取消", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    }
                }).share();
    }

    /**
     * Saves into a MyVideos folder under the app's external files directory, with the video name
     * as the file name. The prefs file "MyVideoImgUrl" maps each downloaded name to its image URL.
     * A stored URL equal to the current one counts as already downloaded.
     */
    private void downloadVideo(String url, final String videoName, final String videoImgUrl) {
        String dir = getExternalFilesDir(null) + "/MyVideos/";
        File file = new File(dir + videoName);
        // Rejects names whose resolved path leaves the folder, such as "../x", before any prefs
        // lookup or network call.
        if (!isInsideDir(new File(dir), file)) {
            Log.e(TAG, "invalid video name: " + videoName);
            return;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("MyVideoImgUrl", Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.getString(videoName, "").equals(videoImgUrl)) {
            Toast toast = Toast.makeText(PlayVideoActivity.this, "视频已下载", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // The bar stays visible until onError or onFileResponse hides it.
            downloadProgress.setVisibility(View.VISIBLE);
            OkHttpUtils.get().url(url).build().execute(new FileCallBack(dir, videoName) {
                @Override
                public void onResponse(File response, int id) {
                    onFileResponse(response, id);
                }

                @Override
                public void onBefore(Request request, int id) {
                    Toast toast = Toast.makeText(PlayVideoActivity.this, "视频正在下载，请稍候", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    //开始下载
                }

                @Override
                public void inProgress(float progress, long total, int id) {
                    // progress is a 0 to 1 fraction scaled to the bar's default 0 to 100 range, so
                    // 0.42 shows as 42.
                    downloadProgress.setProgress((int) (progress * 100));
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.e(TAG, e.toString());
                    downloadProgress.setVisibility(View.GONE);
                    Toast toast = Toast.makeText(PlayVideoActivity.this, "视频下载失败", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                // Records name to image URL only after the file arrives, so a failed download is
                // retried on the next tap. commit writes synchronously. The "download" event sent
                // here carries the name, while the click sends the id.
                public void onFileResponse(File pathFile, int id) {
                    String path = pathFile.getPath();
                    Log.e(TAG, path);
                    downloadProgress.setVisibility(View.GONE);
                    Toast toast = Toast.makeText(PlayVideoActivity.this, "视频已下载成功，保存在本地/MyVideos", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    SharedPreferences sharedPreferences = getSharedPreferences("MyVideoImgUrl", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(videoName, videoImgUrl);
                    editor.commit();
                    DataTJManagerNative.event("download", videoName);
                }
            });
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. Appending the separator stops a sibling
     * such as "MyVideos2" from matching the prefix "MyVideos". For example, with dir /a/MyVideos
     * and name "../x", the file resolves to /a/x, which does not start with "/a/MyVideos/", so the
     * result is false. An IOException also yields false.
     */
    private boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Request codes other than the two known ones show a dialog with no message.
     */
    private void showPermissionDialog(int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (requestCode == STORAGE_PERMISSION_REQUEST) {
            builder.setMessage("下载视频需要访问“外部存储器”，请到 “应用信息 -> 权限” 中授予！");
        } else if (requestCode == SHARE_PERMISSION_REQUEST){
            builder.setMessage("分享需要访问“外部存储器及电话状态权限”，请到 “应用信息 -> 权限” 中授予！");
        }
        builder.setPositiveButton("去手动授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The package: URI opens this app's own details page. The flags keep that page out
                // of the back stack and the recents list.
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // When the player library consumes the back press, for example to leave full screen, the
        // activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When launched with "videosUrlMapsId", the map and the list are both replaced by the
        // entries at that index in AllVideosActivity.videoPageMaps and MainActivity.moduleVideos,
        // and the adapter is refreshed.
        if (AllVideosActivity.videoPageMaps.size() > 0 && getIntent().hasExtra("videosUrlMapsId")) {
            int videosUrlMapsId = getIntent().getIntExtra("videosUrlMapsId", 0);
            videoUrlMap = AllVideosActivity.videoPageMaps.get(videosUrlMapsId);
            videos = MainActivity.moduleVideos[videosUrlMapsId];
            videoAdapter.setData(videos);
            videoAdapter.notifyDataSetChanged();
        }
        // Runs on every resume, including right after onCreate. On first launch the player is
        // therefore set up twice: once in initPlayer and once here.
        player.setUp(videoUrlMap, videoPosition, 0, videoName);
        player.startVideo();
    }

    @Override
    protected void onPause() {
        // Releasing here is what makes onResume set up the player again from scratch.
        JZVideoPlayer.releaseAllVideos();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStart and onResume follow onRestart, and onResume sets up and starts the player once
        // more.
        player.startVideo();
    }

    @Override
    protected void onDestroy() {
        JZVideoPlayer.releaseAllVideos();
        player.release();
        // Both receivers were registered in onCreate, so each must be unregistered exactly once
        // here.
        unregisterReceiver(nextVideoReceiver);
        unregisterReceiver(exitFullScreenReceiver);
        super.onDestroy();
    }
}
