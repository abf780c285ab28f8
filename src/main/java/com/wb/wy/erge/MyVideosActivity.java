/*
 * Lists the videos saved under the app's external files MyVideos folder in a two-column grid and
 * plays them in a single embedded player. loadLocalVideos builds two views of the same files in
 * the same order: a list for the adapter and a name-to-path map for the player. A tapped grid
 * position is used as an index into that map, so the two must stay in the same order. Playback is
 * released on pause, restarted on restart, and the player is released on destroy.
 */
package com.wb.wy.erge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bean.ThemeVideos;

import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import custom.MyJCVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MyVideosActivity extends BaseActivity
{
    /**
     * Insertion-ordered so that its nth entry is the same file as videoList's nth item; file names
     * are unique in one folder, so no entry overwrites another.
     */
    private LinkedHashMap<String, String> videoPaths = new LinkedHashMap<>();
    private RecyclerView recyclerView;
    private MyJCVideoView videoPlayer;
    private ImageView backButton;
    private List<ThemeVideos.DataBean> videoList = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_videos);
        initViews();
    }

    private void initViews()
    {
        recyclerView = findViewById(R.id.activity_my_videos_recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        // loadLocalVideos runs here and fills videoPaths, which must happen before setUp below
        // reads the map.
        MyOwnVideoAdapter adapter = new MyOwnVideoAdapter(this, loadLocalVideos());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MyOwnVideoAdapter.VideoClickListener()
        {
            @Override
            public void onVideoClick(View v, int position)
            {
                // The position indexes both the grid list and videoPaths, which were filled in one
                // loop in the same order.
                videoPlayer.setState(JZVideoPlayer.CURRENT_STATE_PREPARING_CHANGING_URL, position, 0);
                videoPlayer.startVideo();
            }
        });

        // Assigned after the listener is attached; that works because a click can only arrive once
        // the grid is laid out.
        videoPlayer = findViewById(R.id.myOwnVideoPlay);
        // Starts at map index 0; an empty folder gives an empty map and an empty grid.
        videoPlayer.setUp(videoPaths,0, 0,"");

        backButton = findViewById(R.id.my_video_activity_back);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

    }

    /**
     * Rebuilds the list from the folder on each call. A missing folder leaves both collections
     * empty, but videoPaths is not cleared and only ever grows.
     */
    private List<ThemeVideos.DataBean> loadLocalVideos()
    {

        videoList.clear();
        String path = getExternalFilesDir(null) + "/MyVideos/";
        SharedPreferences downImgUrl = getSharedPreferences("MyVideoImgUrl", MODE_PRIVATE);
        File file = new File(path);
        if(file.exists() && file.isDirectory() && downImgUrl != null)
        {
            File[] videoArray = file.listFiles();


            for (File video : videoArray)
            {
                ThemeVideos.DataBean videoData = new ThemeVideos.DataBean();
                videoData.setDownload(video.getAbsolutePath());
                // Thumbnails are kept in the "MyVideoImgUrl" preferences under the video's file
                // name; a file with no entry gets an empty URL.
                videoData.setImg_Url(downImgUrl.getString(video.getName(),""));
                videoData.setVideoName(video.getName());

                videoList.add(videoData);
                videoPaths.put(video.getName(), video.getAbsolutePath());

            }
        }

        return videoList;
    }

    @Override
    public void onBackPressed()
    {
        // The player may consume back itself, and in that case the activity stays open.
        if (JZVideoPlayer.backPress())
        {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops playback whenever the screen leaves the foreground; onRestart starts the current
        // video again.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        videoPlayer.startVideo();
    }

    @Override
    protected void onDestroy()
    {
        // Released before super.onDestroy while the player view is still attached.
        videoPlayer.release();
        super.onDestroy();
    }

    /*********************internal class**************************/
    private static class MyViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView icon;
        public TextView titleView;
        public MyViewHolder(View itemView)
        {
            super(itemView);
            icon = itemView.findViewById(R.id.my_video_icon);
            titleView = itemView.findViewById(R.id.my_video_title);
        }
    }
    /**
     * Binds each local video to a thumbnail and title and reports taps through VideoClickListener
     * using the position stored in the row's tag.
     */
    private static class MyOwnVideoAdapter extends RecyclerView.Adapter implements View.OnClickListener
    {
        Context context;
        List<ThemeVideos.DataBean> videos;
        private VideoClickListener clickListener = null;

        public interface VideoClickListener
        {
            void onVideoClick(View v, int position);
        }

        public MyOwnVideoAdapter(Context context, List<ThemeVideos.DataBean> videos)
        {
            this.context = context;
            this.videos = videos;
        }

        public void setOnItemClickListener(VideoClickListener clickListener)
        {
            this.clickListener = clickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createVideoViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindViewHolder((MyViewHolder)holder, position);
        }

        public MyViewHolder createVideoViewHolder(ViewGroup parent, int viewType)
        {
            View convertView = LayoutInflater.from(context).inflate(R.layout.my_video_item, parent,false);
            convertView.setOnClickListener(this);
            return  new MyViewHolder(convertView);
        }

        public void bindViewHolder(MyViewHolder holder, int position)
        {
            holder.itemView.setTag(position);
            String imgUrl = videos.get(position).getImg_Url();
            String videoName = videos.get(position).getVideoName();
            // Loads the thumbnail through ImageLoader with Glide's all-versions disk cache,
            // showing the loading image until it arrives.
            ImageLoader.with(context)
                       .load(imgUrl)
                       .skipMemoryCache(false)
                       .diskCacheStrategy(DiskCacheStrategy.ALL)
                       .placeholder(R.mipmap.loading_img)
                       .into(holder.icon);
            holder.titleView.setText(videoName);
        }

        @Override
        public int getItemCount()
        {
            return videos.size();
        }

        @Override
        public void onClick(View v)
        {
            if(clickListener != null)
            {
                // The tag holds the position set on the last bind, so a recycled row reports its
                // current index.
                clickListener.onVideoClick(v, (int) v.getTag());
            }
        }
    }
}
