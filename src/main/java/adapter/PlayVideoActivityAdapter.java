/*
 * Same grid as MyAdapter, plus setData to swap the backing list; setData does not notify the
 * adapter, so the caller must do that afterwards.
 */
package adapter;

import android.content.Context;

import bean.ThemeVideos;

import java.util.List;

/*播放页旁边的视频列表*/
public class PlayVideoActivityAdapter extends MyAdapter
{
    public interface PlayVideoItemClickListener extends MyAdapterItemClickListener
    {
    }

    public PlayVideoActivityAdapter(Context context, List<ThemeVideos.DataBean> videos)
    {
        super(context, videos);
    }

    public void setData(List<ThemeVideos.DataBean> videos)
    {
        this.videos = videos;
    }
}
