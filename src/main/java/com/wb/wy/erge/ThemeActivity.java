/*
 * Shows the videos of one theme in a two-column grid. The theme index from the "position" extra
 * picks the header icon from MainActivity.moduleIcons and the theme ID from
 * MainActivity.themeList. That ID goes into a Base64-encoded list request. The parsed list is kept
 * in the static themeVideos, which PlayVideoActivity reads as its playlist. A tap opens
 * PlayVideoActivity with that item's fields and index.
 */
package com.wb.wy.erge;

import adapter.MyAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import bean.AppParams;
import bean.ThemeVideos;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class ThemeActivity extends BaseActivity {

    private RecyclerView videosList;
    /**
     * Static so that PlayVideoActivity can read it; it is replaced each time a reply is parsed
     * here and cleared by SearchActivity before playing a search result.
     */
    public static List<ThemeVideos.DataBean> themeVideos;
    private static String TAG = "ThemeActivity";
    private Integer themePosition;
    private ImageView backButton;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        setContentView(R.layout.activity_theme);
        initTitleAndBack();
        loadThemeVideos();
    }

    private void initTitleAndBack() {
        ImageView title = findViewById(R.id.theme_title);
        // With no "position" extra the index is 1, so the second theme is shown.
        themePosition = getIntent().getIntExtra("position", 1);
        // The icon is set only for an index inside the array; otherwise the layout's default image
        // stays.
        if (themePosition < MainActivity.moduleIcons.length) {
            title.setImageResource(MainActivity.moduleIcons[themePosition]);
        }
        backButton = findViewById(R.id.theme_activity_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadThemeVideos() {
        videosList = findViewById(R.id.theme_videos);
        videosList.setLayoutManager(new GridLayoutManager(this, 2));
        videosList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Without a loaded themeList the grid stays empty and no request is sent.
        if (MainActivity.themeList == null) {
            return;
        }
        String id = MainActivity.themeList.get(themePosition).getID();
        String source = String.format("lsn=%s&imsi=%s&chnnel=%s&appid=%s&pid=%s&ItemID=%s&PAGNUM=%s",
                AppParams.lsn, AppParams.imsi, AppParams.chnnel, AppParams.appid, AppParams.pid, id, AppParams.PAGNUM);
        // The whole parameter string travels Base64-encoded in the single "value" parameter.
        String value = Base64.encodeToString(source.getBytes(), Base64.DEFAULT);
        OkHttpUtils.get().url("http://ks.videolist.example:6998/videolist?value=" + value).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                parseVideoList(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, e.toString());
            }

            public void parseVideoList(String response, int id) {
                Log.e(TAG, response);
                Gson gson = new Gson();
                ThemeVideos bean = gson.fromJson(response, ThemeVideos.class);
                // The static list is set before the adapter is built, so item clicks and
                // PlayVideoActivity both use the list from this reply.
                themeVideos = bean.getData();
                final MyAdapter adapter = new MyAdapter(ThemeActivity.this, themeVideos);
                videosList.setAdapter(adapter);
                adapter.setOnItemClickListener(new MyAdapter.MyAdapterItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(ThemeActivity.this, PlayVideoActivity.class);
                        intent.putExtra("videoUrl", themeVideos.get(position).getDownload());
                        intent.putExtra("videoName", themeVideos.get(position).getVideoName());
                        intent.putExtra("videoImgUrl", themeVideos.get(position).getImg_Url());
                        intent.putExtra("videoId", themeVideos.get(position).getID());
                        intent.putExtra("videoPosition", position);
                        startActivity(intent);

                    }
                });
            }
        });
    }
}
