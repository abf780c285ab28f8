package com.zhy.http.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/** Part of the okhttputils stand-in: writes the answer to destDir/destName, reporting progress on the main thread. */
public abstract class FileCallBack extends Callback<File>
{
    private final String destDir;
    private final String destName;

    public FileCallBack(String destDir, String destName)
    {
        this.destDir = destDir;
        this.destName = destName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception
    {
        Handler main = new Handler(Looper.getMainLooper());
        final long total = response.body().contentLength();
        File dir = new File(destDir);
        dir.mkdirs();
        File file = new File(dir, destName);
        byte[] buffer = new byte[8192];
        long done = 0;
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file))
        {
            for (int n; (n = in.read(buffer)) != -1; )
            {
                out.write(buffer, 0, n);
                done += n;
                // An unknown length (contentLength -1) gives progress 0 here, where okhttputils
                // divides by it all the same.
                final float progress = total > 0 ? done * 1f / total : 0;
                main.post(() -> inProgress(progress, total, id));
            }
        }
        return file;
    }
}
