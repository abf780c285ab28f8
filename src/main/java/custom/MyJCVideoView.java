/*
 * Extends the standard player to go on to the next entry of urlMap when a video ends. It tells the
 * hosting screen by broadcast: "nextVideo" carries the new position and "ExitFullScreen" is sent
 * when the user leaves full screen.
 */
package custom;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import cn.jzvd.JZUserAction;
import cn.jzvd.JZVideoPlayerStandard;

/*播完一个视频接着播下一个；通知播放页当前视频和退出全屏*/
public class MyJCVideoView extends JZVideoPlayerStandard
{
    public MyJCVideoView(Context context)
    {
        super(context);
    }

    public MyJCVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onAutoCompletion()
    {
        int next = currentUrlMapIndex + 1;
        // urlMap is null when no list was given. Example: with 3 entries, index 1 moves on to 2;
        // at index 2 there is no next entry and playback just ends.
        boolean hasNext = urlMap != null && next < urlMap.size();
        if (hasNext)
        {
            // 先通知，退出全屏时播放页按新位置重新设置
            getContext().sendBroadcast(new Intent("nextVideo").putExtra("position", next));
        }
        super.onAutoCompletion();
        // The index advances only after super.onAutoCompletion has handled the old entry; outside
        // full screen the view then starts the next entry itself.
        if (hasNext && currentScreen != SCREEN_WINDOW_FULLSCREEN)
        {
            currentUrlMapIndex = next;
            startVideo();
        }
    }

    @Override
    public void onEvent(int type)
    {
        // The base class handles the quit before the screen is told.
        super.onEvent(type);
        if (type == JZUserAction.ON_QUIT_FULLSCREEN)
        {
            getContext().sendBroadcast(new Intent("ExitFullScreen"));
        }
    }
}
