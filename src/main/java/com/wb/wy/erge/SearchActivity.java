/*
 * Lets the user search video names across every theme in MainActivity.themeList and opens the play
 * screen on a hit. onCreate starts loadAllVideos, which sends one request per theme. Each reply's
 * videos are appended to allVideos as it arrives. A search filters allVideos into the static
 * searchResults list, which PlayVideoActivity reads when ThemeActivity.themeVideos is null. A
 * search made before all replies arrive sees only the videos loaded so far.
 */
package com.wb.wy.erge;

import adapter.MyAdapter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;

import bean.AppParams;
import bean.ErGeTheme;
import bean.ThemeVideos;

import com.google.gson.Gson;
import com.libTJ.DataTJManagerNative;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import scut.carson_ho.searchview.SearchView;

public class SearchActivity extends BaseActivity {

    private RecyclerView resultsList;
    /**
     * Static so the play screen can use this same list object. Each search clears and refills it,
     * and that play screen holds this object too.
     */
    public static List<ThemeVideos.DataBean> searchResults = new ArrayList<>();
    /**
     * Filled only by the asynchronous replies in loadAllVideos; its order follows the order in
     * which replies arrive.
     */
    List<ThemeVideos.DataBean>allVideos = new ArrayList<>();
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAllVideos();
        setContentView(R.layout.activity_search);
        resultsList = findViewById(R.id.searched_videos);
        resultsList.setLayoutManager(new GridLayoutManager(this, 2));
        searchView = findViewById(R.id.search_view);
        searchView.setOnClickSearch(new scut.carson_ho.searchview.a() {
            @Override
            public void a(String query) {
                System.out.println("我收到了"+query);
                // Clearing first keeps results from an earlier query out of this one.
                searchResults.clear();
                DataTJManagerNative.event("tap_query", query);
                for (ThemeVideos.DataBean video : allVideos) {
                    String videoName = video.getVideoName();
                    // A case-sensitive substring match. Hits keep their order in allVideos.
                    if (videoName.contains(query)) {
                        searchResults.add(video);
                    }
                }
                // A new adapter is made for each search. The clicked position indexes
                // searchResults, and the play screen uses it as the video's position.
                final MyAdapter adapter = new MyAdapter(SearchActivity.this, searchResults);
                resultsList.setAdapter(adapter);
                adapter.setOnItemClickListener(new MyAdapter.MyAdapterItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(SearchActivity.this, PlayVideoActivity.class);
                        intent.putExtra("videoUrl", searchResults.get(position).getDownload());
                        intent.putExtra("videoName", searchResults.get(position).getVideoName());
                        intent.putExtra("videoImgUrl", searchResults.get(position).getImg_Url());
                        intent.putExtra("videoId", searchResults.get(position).getID());
                        intent.putExtra("videoPosition", position);
                        ThemeActivity.themeVideos = null; // the play screen then takes its list from searchResults
                        startActivity(intent);
                    }
                });
            }
        });
        searchView.setOnClickBack(new scut.carson_ho.searchview.b() {
            @Override
            public void a() {
                finish();
            }
        });
    }

    /**
     * Sends no request when there is no active network or no theme list loaded yet. Each theme's
     * ID goes into a query string that is Base64-encoded into the value parameter. Failed requests
     * are ignored, so that theme simply contributes no videos.
     */
    private void loadAllVideos() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
            return;
        } else if (MainActivity.themeList == null) {
            return;
        } else {
            for (ErGeTheme.DataBean data : MainActivity.themeList) {
                String id = data.getID();
                String source = String.format("lsn=%s&imsi=%s&chnnel=%s&appid=%s&pid=%s&ItemID=%s&PAGNUM=%s",
                        AppParams.lsn, AppParams.imsi, AppParams.chnnel, AppParams.appid, AppParams.pid, id, AppParams.PAGNUM);
                String value = Base64.encodeToString(source.getBytes(), Base64.DEFAULT);
                OkHttpUtils.get().url("http://ks.videolist.example:6998/videolist?value=" + value).build().execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        // Each reply is parsed independently and its list appended, so themes that
                        // reply later add to the end.
                        ThemeVideos themeVideos = gson.fromJson(response, ThemeVideos.class);
                        List<ThemeVideos.DataBean> moduleVideo = themeVideos.getData();
                        allVideos.addAll(moduleVideo);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                });
            }
        }
    }
}
