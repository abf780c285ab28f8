/*
 * Builds the app's home screen: it shows a timed splash dialog, initialises the shared parameters,
 * then posts those parameters to the server for the theme list and fills a RecyclerView of theme
 * rows. If the theme request succeeds, the reply is parsed into the static themeList and the
 * activity sends one follow-up request per cacheable theme, storing each reply in moduleVideos. If
 * it fails, the adapter falls back to a fixed row count taken from moduleIcons. The inner
 * MyAdapter shows row 0 (the downloaded-videos entry) only when the MyVideos folder exists, and
 * onRestart refreshes that row once so it can appear after a first download. Back closes the
 * drawer first and otherwise asks before killing the process.
 */
package com.wb.wy.erge;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import bean.AppParams;
import bean.ErGeTheme;
import bean.ThemeVideos;

import com.google.extra.platform.Utils;
import com.google.gson.Gson;
import com.libTJ.DataTJManagerNative;
import com.libVigame.VigameLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

public class MainActivity extends BaseActivity
{
    /**
     * Filled only by the successful theme reply; it stays null when the request fails, and the
     * click handlers and loadVideoList index it by adapter position.
     */
    public static List<ErGeTheme.DataBean> themeList;
    public static Context appContext;
    private static String TAG = "MainActivity";
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Parsed video lists of the first six themes, one slot per theme index, written by the
     * loadVideoList callbacks. Slots stay null until their reply arrives and keep that null if the
     * request fails; replies can land in any order.
     */
    public static List<ThemeVideos.DataBean> themeVideos = new ArrayList<>();
    private static boolean initialized = false;
    /**
     * Also sets the offline row count: with no theme list the adapter reports moduleIcons.length
     * rows, so 7.
     */
    public static Integer[] moduleIcons = {R.mipmap.wdeg, R.mipmap.bbza,R.mipmap.bbgxsp,
                                            R.mipmap.dweg, R.mipmap.hleg,
                                            R.mipmap.sqeg, R.mipmap.yext};
    public static List<ThemeVideos.DataBean>[] moduleVideos = new List[moduleIcons.length -1];
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    private LinearLayout bannerLayout;
    /**
     * Guards onRestart so row 0 is refreshed at most once per activity instance.
     */
    private boolean adapterNotified = false;
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate and setContentView; the dialog stays over the layout while
        // the rest of onCreate and the network requests proceed.
        showSplash();//显示闪屏
        super.onCreate(savedInstanceState);

        appContext = MainActivity.this; //获取main activity的上下文，供其他Java类使用
        // The AppParams fields must be ready before loadThemes, because its request and every
        // later video-list request read lsn, imsi, chnnel, appid and pid from them.
        AppParams.initParams(); //初始化各参数
        AppParams.getAdParams(); //获取广告参数
        AppParams.initFlags(Utils.get_prjid()); //初始化一些开关变量

        // The layout must be set before loadThemes, showBanner and setupFab, since each looks up a
        // view in it by id.
        setContentView(R.layout.activity_main); //设置activity对应的ui文件

        loadThemes(); //从服务器加载专题列表
        showBanner(); //获取banner容器并统计展示
        setupFab();
    }


    /**
     * Sends the device and app parameters as form fields in a POST, then builds the adapter inside
     * the callback. Success wires theme navigation and starts the per-theme video loads; failure
     * builds an offline adapter.
     */
    private void loadThemes()
    {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.erGeModules);
        recyclerView.setLayoutManager(layoutManager);
        String value = String.format("lsn=%s&imsi=%s&chnnel=%s&appid=%s&pid=%s", AppParams.lsn, AppParams.imsi, AppParams.chnnel, AppParams.appid, AppParams.pid);
        value = Base64.encodeToString(value.getBytes(), Base64.DEFAULT);

        OkHttpUtils.post()
                .url("http://videos.example:6998/netanim")
                .addParams("lsn", AppParams.lsn)
                .addParams("imsi", AppParams.imsi)
                .addParams("chnnel", AppParams.chnnel)
                .addParams("appid", AppParams.appid)
                .addParams("pid", AppParams.pid)
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onResponse(String response, int id)
                    {
                        handleThemes(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int i)
                    {
                        Log.e(TAG, e.toString());
                        // A null list makes getItemCount fall back to moduleIcons.length, so the
                        // seven local rows still draw without server data.
                        adapter = new MyAdapter(null, MainActivity.this);//如果没连接网络，使用本地资源构建adapter
                        recyclerView.setAdapter(adapter);
                        adapter.setOnItemClickListener(new MyAdapter.ItemClickListener()
                        {
                            @Override
                            public void onThemeClick(View v, int position)
                            {
                                // Offline, only row 0 (the user's own downloads) still works; any
                                // other row just shows a centred toast.
                                if(position == 0)
                                {
                                    Intent myVideos = new Intent(MainActivity.this, MyVideosActivity.class);
                                    startActivity(myVideos);
                                }
                                if(position > 0)
                                {
                                    Toast toast = Toast.makeText(MainActivity.this, "请开启网络再试", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }
                        });
                    }

                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    private void handleThemes(String response, int id)
                    {
                        Log.e(TAG, response);
                        // Replaces the static list on every successful reply; the adapter keeps
                        // this same list reference.
                        themeList = new Gson().fromJson(response, ErGeTheme.class).getData();
                        adapter = new MyAdapter(themeList,MainActivity.this);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setHasFixedSize(false);
                        adapter.setOnItemClickListener(new MyAdapter.ItemClickListener()
                        {
                            @Override
                            public void onThemeClick(View v, int position)
                            {
                                // Row 0 returns early, so it never reaches the statistics event
                                // below.
                                if(position == 0)
                                {
                                    Intent myVideos = new Intent(MainActivity.this, MyVideosActivity.class);
                                    startActivity(myVideos);
                                    return;
                                }

                                // The layout manager's count equals themes.size(), so the last
                                // theme row is treated as a placeholder. With 8 themes, position 7
                                // shows the toast and returns, and no ThemeActivity or event is
                                // sent for it.
                                if(position == layoutManager.getItemCount() -1){
                                    Toast toast = Toast.makeText(MainActivity.this, "敬请期待！", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    return;
                                }

                                // Middle rows pass their index as the "position" extra, so
                                // ThemeActivity gets the same index used in themeList and
                                // moduleVideos. The event after this block fires only for these
                                // rows, because the other two cases have already returned.
                                if(position > 0) //展示对应的专题
                                {
                                    Intent theme = new Intent(MainActivity.this, ThemeActivity.class);
                                    theme.putExtra("position", position);
                                    startActivity(theme);
                                }

                                //投放
                                DataTJManagerNative.event("tap_map",themeList.get(position).getID());

                            }
                        });

                        /*若加载完专题列表，则该专题对应的视频列表随即加载*/
                        loadThemeVideos();



                    }
                });
    }

    /**
     * Only looks up the banner container and records an ad-show event; nothing is added to
     * bannerLayout here.
     */
    private void  showBanner(){
        bannerLayout = findViewById(R.id.activity_main_banner);

        //投放
        DataTJManagerNative.event("ad_show","yuer_banner");
    }

    /**
     * 初始化fab,添加事件
     */
    private void setupFab()
    {
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(i);

            }
        });
    }


    /*
     *加载专题对应的视频列表，并加以缓存
     */
    private void loadThemeVideos()
    {
        // The last theme is skipped because its row is the placeholder, and themes beyond the six
        // slots of moduleVideos (one fewer than moduleIcons) are not cached.
        for (int i = 0; i < themeList.size() -1 && i < moduleVideos.length; i++)
        {
            loadVideoList(i);
        }

    }

    /**
     * Requests one page (AppParams.PAGNUM) of videos for the theme at position. The query string
     * is Base64-encoded and passed as the single "value" URL parameter of a GET. Position must be
     * inside both themeList and moduleVideos, which loadThemeVideos's loop bounds ensure.
     */
    private void loadVideoList(final int position)
    {
        ErGeTheme.DataBean theme = themeList.get(position);
        String value = String.format("lsn=%s&imsi=%s&chnnel=%s&appid=%s&pid=%s&ItemID=%s&PAGNUM=%s",
                                     AppParams.lsn, AppParams.imsi, AppParams.chnnel, AppParams.appid, AppParams.pid, theme.getID(), AppParams.PAGNUM);
        // Base64.DEFAULT may insert line breaks into long output, and the encoded text is appended
        // to the URL as is.
        value = Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
        final StringBuilder url = new StringBuilder("http://videos.example:6998/videolist?value=");
        url.append(value);

        OkHttpUtils.get()
                   .url(url.toString())
                   .build()
                   .execute(new StringCallback()
                   {
                       @Override
                       public void onResponse(String response, int id)
                       {
                            handleVideoList(response, id);
                       }

                       @Override
                       public void onError(Call call, Exception e, int i)
                       {
                            // On failure the slot for this position is left as it was, so a reader
                            // of moduleVideos must handle null.
                            Log.e(TAG, e.toString());
                       }

                       private void handleVideoList(String response, int id)
                       {
                            Log.e(TAG, response);
                            ThemeVideos videoList = new Gson().fromJson(response, ThemeVideos.class);
                            // Writes by position, not in arrival order, so slot i always matches
                            // themeList.get(i) even when replies return out of order.
                            moduleVideos[position] = videoList.getData();

                       }
                   });


    }

    /*
     *处理dp到pix的转换
     */
    public static int dpToPx(float dp)
    {
        // Uses the system display density. For example, 10 dp at density 3.0 gives
        // Math.round(30.0) = 30 px, and 120 dp at 1.5 gives 180 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Covers the screen with a full-screen translucent dialog whose background is the splash
     * image, sized to the display's pixel width and height.
     */
    public void showSplash()
    {
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        final Dialog dialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(this);
        layout.setMinimumWidth(displayMetrics.widthPixels);
        layout.setMinimumHeight(displayMetrics.heightPixels);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels);
        layout.setLayoutParams(layoutParam);
        layout.setBackgroundResource(R.mipmap.splash);
        dialog.setContentView(layout);
        // Not cancelable, so back cannot close the splash early; only the delayed dismiss below
        // removes it.
        dialog.setCancelable(false);
        dialog.show();
        // A Handler made here posts to the calling thread's looper, so the dismiss runs on the UI
        // thread 4000 ms later.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                dialog.dismiss();
            }
        },4000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle paramBundle)
    {
        super.onSaveInstanceState(paramBundle);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();


        // Row 0 was bound hidden if nothing was downloaded at startup. After returning from
        // another screen, one rebind lets setItemVisible show it if the MyVideos folder now
        // exists.
        if(!adapterNotified && adapter != null && adapter.hasDownloadedVideos())
        {
            adapter.notifyItemChanged(0);
            adapterNotified = true;
        }

        VigameLoader.f(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }



    /**
     * Kept as a field so the button listeners, created before the dialog exists, can dismiss it;
     * it is assigned before show(), so a click always finds it set.
     */
    private AlertDialog exitDialog;

    @Override
    public void onBackPressed()
    {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

        // An open drawer consumes the back press; the exit prompt only appears when the drawer is
        // closed.
        if(drawerLayout.isDrawerOpen(Gravity.START))
        {
            drawerLayout.closeDrawer(Gravity.START);
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.icon_76);
            builder.setMessage("确定要退出儿歌乖乖吗？");
            builder.setTitle("儿歌乖乖");

            // "Yes" ends the whole process, not just this activity.
            builder.setPositiveButton("是", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    exitDialog.dismiss();
                    int id = android.os.Process.myPid();
                    android.os.Process.killProcess(id);
                    System.exit(0);
                    MainActivity.this.finish();

                }
            });

            builder.setNegativeButton("否", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    exitDialog.dismiss();
                }
            });

            exitDialog = builder.create();
            exitDialog.show();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }



    /*内部类*/

    private static class MyAdapter extends RecyclerView.Adapter implements View.OnClickListener
    {
        /**
         * Themes come from the server or are null in offline mode; getItemCount and the click
         * handlers depend on which.
         */
        Context context;
        List<ErGeTheme.DataBean> themes;
        /*自定义对外接口*/
        public interface ItemClickListener
        {
            void onThemeClick(View v, int position);
        }

        /**
         * Stays null until setOnItemClickListener is called; onClick checks for that, so clicks
         * before then are ignored.
         */
        private ItemClickListener clickListener = null;

        /**
         * True when getExternalFilesDir()/MyVideos/ exists as a directory with a readable listing.
         * An empty folder still counts, since only a null listing fails the check.
         */
        public boolean hasDownloadedVideos(){
            String path = context.getExternalFilesDir(null) + "/MyVideos/";
            File targetDir = new File(path);
            if(targetDir.exists()
               && targetDir.isDirectory()
               && targetDir.listFiles() != null
             )
                return true;
            else
                return false;
        }

        /**
         * Passing null themes selects the offline row count in getItemCount.
         */
        public MyAdapter(List<ErGeTheme.DataBean> themes, Context context)
        {
            this.themes = themes;
            this.context = context;
        }

        public void setOnItemClickListener(ItemClickListener clickListener)
        {
            this.clickListener = clickListener;
        }
        /*****************************************************************/


        static class MyViewHolder extends RecyclerView.ViewHolder
        {
            ImageView firstImage;
            ImageView secondImage;

            public MyViewHolder(View itemView)
            {
                super(itemView);
                firstImage = itemView.findViewById(R.id.item_img1);
                secondImage = itemView.findViewById(R.id.item_img2);
            }

            /**
             * Hides a row by shrinking it to zero size with no margins instead of changing its
             * visibility, so the list leaves no gap. Showing it restores a 120 dp high, full-width
             * row with 10 dp margins.
             */
            public void setItemVisible(boolean visible){
                RecyclerView.LayoutParams layout = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                if(visible)
                {
                    layout.height = dpToPx(120);
                    layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layout.setMargins(dpToPx(10),dpToPx(10),dpToPx(10),dpToPx(10));
                    firstImage.setVisibility(View.VISIBLE);
                    secondImage.setVisibility(View.VISIBLE);
                    itemView.setLayoutParams(layout);
                }
                else
                {
                    layout.height = 0;
                    layout.width  = 0;
                    layout.setMargins(0,0,0,0);
                    firstImage.setVisibility(View.INVISIBLE);
                    secondImage.setVisibility(View.INVISIBLE);
                    itemView.setLayoutParams(layout);
                }

            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createThemeViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindViewHolder((MyViewHolder)holder,position);
        }

        /**
         * Every row view uses the adapter itself as click listener; onClick reads the position
         * back from the view tag set in bindViewHolder.
         */
        public MyViewHolder createThemeViewHolder(ViewGroup parent, int viewType)
        {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false);
            convertView.setOnClickListener(MyAdapter.this);
            MyViewHolder holder = new MyViewHolder(convertView);

            return holder;
        }

        /**
         * Picks the row's background and images by position. The background is drawable "fk" +
         * (position % 4 + 1), so position 5 gives fk2, and the icon is mipmap "main_00" +
         * position. Even rows put the icon on the left and the module image on the right; odd rows
         * swap them. Positions above 6 match no case, so resId stays 0.
         */
        public void bindViewHolder(MyViewHolder holder, int position)
        {
            int resId = 0;
            int iconId = 0;
            String packageName = context.getPackageName();
            Resources resources = context.getResources();

            // The tag is refreshed on every bind so a recycled view reports its current position
            // to onClick.
            holder.itemView.setTag(position);
            // A reused view may come from the hidden row 0, so every row is shown first.
            holder.setItemVisible(true);

            switch (position){
                case 0:
                    resId = resources.getIdentifier("fk"+ (position %4 + 1), "drawable", packageName);
                    iconId = resources.getIdentifier("main_00"+ position, "mipmap", packageName);
                    holder.secondImage.setImageResource(R.mipmap.wdeg);
                    holder.firstImage.setImageResource(iconId);
                    // Row 0 is only shown when the downloads folder exists; onRestart rebinds it
                    // later if that changes.
                    holder.setItemVisible(hasDownloadedVideos());
                    break;
                case 1:
                    resId = resources.getIdentifier("fk"+ (position %4 + 1), "drawable", packageName);
                    iconId = resources.getIdentifier("main_00"+ position, "mipmap", packageName);
                    holder.firstImage.setImageResource(R.mipmap.bbza);
                    holder.secondImage.setImageResource(iconId);

                    break;
                case 2:
                    resId = resources.getIdentifier("fk"+ (position %4 + 1), "drawable", packageName);
                    iconId = resources.getIdentifier("main_00"+ position, "mipmap", packageName);
                    holder.secondImage.setImageResource(R.mipmap.bbgxsp);
                    holder.firstImage.setImageResource(iconId);

                    break;
                case 3:
                    resId = resources.getIdentifier("fk"+ (position %4 + 1), "drawable", packageName);
                    iconId = resources.getIdentifier("main_00"+ position, "mipmap", packageName);
                    holder.firstImage.setImageResource(R.mipmap.dweg);
                    holder.secondImage.setImageResource(iconId);

                    break;
                case 4:
                    resId = resources.getIdentifier("fk"+ (position %4 + 1), "drawable", packageName);
                    iconId = resources.getIdentifier("main_00"+ position, "mipmap", packageName);
                    holder.secondImage.setImageResource(R.mipmap.hleg);
                    holder.firstImage.setImageResource(iconId);

                    break;
                case 5:
                    resId = resources.getIdentifier("fk"+ (position %4 + 1), "drawable", packageName);
                    iconId = resources.getIdentifier("main_00"+ position, "mipmap", packageName);
                    holder.firstImage.setImageResource(R.mipmap.sqeg);
                    holder.secondImage.setImageResource(iconId);

                    break;
                case 6:
                    resId = resources.getIdentifier("fk"+ (position %4 + 1), "drawable", packageName);
                    iconId = resources.getIdentifier("main_00"+ position, "mipmap", packageName);
                    holder.secondImage.setImageResource(R.mipmap.yext);
                    holder.firstImage.setImageResource(iconId);

                    break;
            }
            // resId 0 means no background resource, so rows past 6 have none.
            holder.itemView.setBackgroundResource(resId);
        }

        @Override
        public int getItemCount()
        {
            // A server list of any length sets the count; only the offline case uses the fixed
            // seven.
            if(themes != null)
            {
                return themes.size();
            }

            else
            {
                return moduleIcons.length;
            }
        }

        @Override
        public void onClick(View v)
        {
            // The tag cast assumes bindViewHolder has already run for this view, which sets the
            // tag before any click.
            if(clickListener != null)
            {
                clickListener.onThemeClick(v, (int)v.getTag());
            }
        }
    }

}
