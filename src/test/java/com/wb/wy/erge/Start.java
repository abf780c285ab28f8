package com.wb.wy.erge;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (start.sh): the host's part, no more. Brings up the video server of stubs/, launches
 * MainActivity, lets the splash and the theme list come, prints the home rows, stops the server.
 */
public class Start extends AppTest
{
    @Test
    public void start() throws Exception
    {
        MainActivity home = home().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        RecyclerView rows = home.findViewById(R.id.erGeModules);
        tap(rows, 0);
        System.out.println("home screen, splash closed, " + rows.getAdapter().getItemCount() + " rows:");
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++)
        {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            System.out.println("row " + i + ": theme " + MainActivity.themeList.get(i).getID()
                    + (row.getHeight() == 0 ? " (hidden until videos are downloaded)" : "")
                    + ", images " + image(row, R.id.item_img1) + " | " + image(row, R.id.item_img2)
                    + (i < MainActivity.moduleVideos.length ? ", " + MainActivity.moduleVideos[i].size() + " videos" : ""));
        }
    }

    static String image(View row, int id)
    {
        ImageView view = row.findViewById(id);
        return view.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
