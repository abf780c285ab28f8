/*
 * Builds one grid page per video theme that has loaded, and fills the shared name→URL maps before
 * any page exists. onCreate walks MainActivity.moduleVideos once: every slot gets a map, empty
 * when the slot is null, and only non-null slots are recorded in loadedThemes, so a pager page
 * number maps to a theme index through that list. Each page is a two-column RecyclerView over that
 * theme's list, and tapping an item starts PlayVideoActivity with the theme index and the tapped
 * position.
 */
package com.wb.wy.erge;

import adapter.MyAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import bean.ThemeVideos;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Every loaded theme's videos, one page each. videoPageMaps holds one name→URL map per slot of
 * MainActivity.moduleVideos, in that order, so PlayVideoActivity finds a theme's list by its index.
 */
public class AllVideosActivity extends BaseActivity
{
    public static List<LinkedHashMap<String, String>> videoPageMaps = new ArrayList<>();
    /**
     * Indices into MainActivity.moduleVideos of the non-null slots, in order. For slots [list,
     * null, list] it holds [0, 2], so the pager shows two pages and page 1 shows theme 2.
     */
    private List<Integer> loadedThemes = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_videos);
        // The maps are static, so without clearing, a second onCreate would append after the old
        // ones and shift every theme's index.
        videoPageMaps.clear();
        for (int i = 0; i < MainActivity.moduleVideos.length; i++)
        {
            LinkedHashMap<String, String> videoUrlMap = new LinkedHashMap<>();
            if (MainActivity.moduleVideos[i] != null)
            {
                for (ThemeVideos.DataBean video : MainActivity.moduleVideos[i])
                {
                    // Keyed by name: videos sharing a name leave one entry, which holds the last
                    // download URL at the first one's place in the order.
                    videoUrlMap.put(video.getVideoName(), video.getDownload());
                }
                loadedThemes.add(i);
            }
            videoPageMaps.add(videoUrlMap);
        }
        ViewPager pager = findViewById(R.id.all_videos_pager);
        pager.setAdapter(new PagerAdapter()
        {
            @Override
            public int getCount()
            {
                return loadedThemes.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object)
            {
                // instantiateItem returns the page view itself as the key object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int page)
            {
                RecyclerView videosList = new RecyclerView(AllVideosActivity.this);
                videosList.setLayoutManager(new GridLayoutManager(AllVideosActivity.this, 2));
                final int theme = loadedThemes.get(page);
                MyAdapter adapter = new MyAdapter(AllVideosActivity.this, MainActivity.moduleVideos[theme]);
                adapter.setOnItemClickListener(new MyAdapter.MyAdapterItemClickListener()
                {
                    @Override
                    public void onItemClick(View view, int position)
                    {
                        ThemeVideos.DataBean video = MainActivity.moduleVideos[theme].get(position);
                        Intent intent = new Intent(AllVideosActivity.this, PlayVideoActivity.class);
                        // The theme index, not the page number, so it matches the index into
                        // videoPageMaps.
                        intent.putExtra("videosUrlMapsId", theme);
                        intent.putExtra("videoPosition", position);
                        intent.putExtra("videoUrl", video.getDownload());
                        intent.putExtra("videoName", video.getVideoName());
                        intent.putExtra("videoImgUrl", video.getImg_Url());
                        intent.putExtra("videoId", video.getID());
                        startActivity(intent);
                    }
                });
                videosList.setAdapter(adapter);
                container.addView(videosList);
                return videosList;
            }

            @Override
            public void destroyItem(ViewGroup container, int page, Object object)
            {
                container.removeView((View) object);
            }
        });
    }
}
