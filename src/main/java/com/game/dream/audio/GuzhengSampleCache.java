/*
 * SoundPool loads samples by path, and an asset inside the APK has none, so each sample is copied
 * from assets/<dir>/<name> to <cache dir>/<dir>/<name> the first time it is asked for; later calls
 * return the copy already there. A copy goes to a temporary file of its own that is renamed when
 * complete, so an interrupted or concurrent copy never passes for a sample.
 */
package com.game.dream.audio;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** 古筝采样：assets 复制到缓存目录，供 SoundPool 按路径加载。 */
public final class GuzhengSampleCache {

    private static final String TAG = "GuzhengSampleCache";

    private GuzhengSampleCache() {
    }

    /** 返回缓存中的采样文件；资源缺失或复制失败时为 null */
    public static File resolvePlayableFile(Context ctx, String assetDir, String name) {
        if (ctx == null || name == null || name.isEmpty()) {
            return null;
        }
        File dir = new File(ctx.getCacheDir(), assetDir);
        File file = new File(dir, name);
        if (file.isFile() && file.length() > 0) {
            return file;
        }
        File tmp = null;
        try (InputStream in = ctx.getAssets().open(assetDir + "/" + name)) {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            tmp = File.createTempFile("copy", ".tmp", dir);
            try (OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            if (tmp.renameTo(file)) {
                return file;
            }
            tmp.delete();
            return null;
        } catch (IOException e) {
            Log.w(TAG, "copy " + assetDir + "/" + name + " failed: " + e.getMessage());
            if (tmp != null) {
                tmp.delete();
            }
            return null;
        }
    }
}
