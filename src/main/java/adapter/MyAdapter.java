/*
 * Binds a list of ThemeVideos.DataBean items to item views that each show a thumbnail, loaded
 * through ImageLoader with a loading placeholder, and the video name. Each bound item view carries
 * its adapter position as its tag. The adapter itself is the click listener of every item view, so
 * onClick turns a tap into onItemClick(view, position) on the listener given to
 * setOnItemClickListener.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bean.ThemeVideos;

import com.wb.wy.erge.ImageLoader;
import com.wb.wy.erge.R;

import java.util.List;

/*视频网格：缩略图和名称*/
public class MyAdapter extends RecyclerView.Adapter implements View.OnClickListener
{
    Context context;
    List<ThemeVideos.DataBean> videos;
    /**
     * Stays null until setOnItemClickListener is called; onClick ignores taps until then.
     */
    private MyAdapterItemClickListener clickListener = null;

    public interface MyAdapterItemClickListener
    {
        void onItemClick(View view, int position);
    }

    public MyAdapter(Context context, List<ThemeVideos.DataBean> videos)
    {
        this.context = context;
        this.videos = videos;
    }

    public void setOnItemClickListener(MyAdapterItemClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder
    {
        ImageView icon;
        TextView titleView;

        MyViewHolder(View itemView)
        {
            super(itemView);
            icon = itemView.findViewById(R.id.my_video_icon);
            titleView = itemView.findViewById(R.id.my_video_title);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View convertView = LayoutInflater.from(context).inflate(R.layout.my_video_item, parent, false);
        // One listener serves all item views; onClick recovers which item was tapped from the tag
        // set in onBindViewHolder.
        convertView.setOnClickListener(this);
        return new MyViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        MyViewHolder holder = (MyViewHolder) viewHolder;
        // Set again on every bind because recycled views move between positions; onClick casts
        // this tag back to int.
        holder.itemView.setTag(position);
        ImageLoader.with(context).load(videos.get(position).getImg_Url()).placeholder(R.mipmap.loading_img).into(holder.icon);
        holder.titleView.setText(videos.get(position).getVideoName());
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty.
        return videos == null ? 0 : videos.size();
    }

    @Override
    public void onClick(View v)
    {
        if (clickListener != null)
        {
            clickListener.onItemClick(v, (int) v.getTag());
        }
    }
}
