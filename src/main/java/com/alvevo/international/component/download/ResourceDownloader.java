/*
 * Downloads a URL through HttpClient and copies the body into the cache file CacheManager gives
 * for that context and URL. It returns true only when FileUtils.copyStream reports success.
 */
package com.alvevo.international.component.download;

import android.content.Context;

import okhttp3.ResponseBody;

import com.alvevo.international.data.account.CacheManager;
import com.alvevo.international.net.http.HttpClient;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.FileUtils;

import java.io.FileOutputStream;
import java.io.InputStream;

public class ResourceDownloader {

    public static boolean downloadTo(Context context, String url) {
        ResponseBody response = null;
        try {
            response = HttpClient.download(url);
            InputStream source = response.byteStream();
            // When storage is not writable it returns false, and the finally block still closes
            // the response.
            if (!DensityUtils.isStorageWritable()) {
                return false;
            }
            return FileUtils.copyStream(source, new FileOutputStream(CacheManager.getCachePath(context, url)));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(response);
        }

        // Reached only after an exception, which is printed and turned into false.
        return false;

    }

}
