/*
 * Uploads a list of pictures through ApiTask. doRequest sends each picture's compressed file,
 * skips any path that ImageCacheManager already maps to a url, and collects the resulting
 * MediaBeans under webMedias. The first failed upload stops the loop and is stored under error.
 * Progress from the upload client is forwarded with publishProgress.
 */
package com.alvevo.international.component.upload;

import android.content.Context;
import android.graphics.Rect;

import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.BaseApi;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.data.db.ImageCacheManager;
import com.alvevo.international.model.bean.common.MediaBean;
import com.alvevo.international.model.bean.common.NameValuePair;
import com.alvevo.international.net.http.HttpResult;
import com.alvevo.international.net.http.ProgressListener;
import com.alvevo.international.util.BitmapLoader;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ImageUtils;
import com.alvevo.international.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UploadTask extends ApiTask implements ProgressListener {


    ArrayList<PictureMedia> mediaList;

    /**
     * The picture being handled; it is null outside doRequest's loop and after a cancel.
     */
    private PictureMedia currentMedia;

    public UploadTask(Context context, List<PictureMedia> mediaList) {
        super(context);
        this.mediaList = DensityUtils.toArrayList(mediaList);
    }


    @Override
    protected ApiResult doRequest(ArrayList<NameValuePair> params) {

        // An empty list succeeds at once with code 200 and no webMedias entry.
        if(mediaList.size()!=0){
            ArrayList<MediaBean> webMedias = new ArrayList();
            // Added once, so the same params go with every file upload in the loop.
            params.add(new NameValuePair("type", "0"));
            long startTime = System.currentTimeMillis();
            for (PictureMedia media : mediaList) {

                currentMedia = media;

                final String path = media.getCompressPath();
                Rect rect = BitmapLoader.getImageRect(path);

                ImageCacheManager.ImageCache cache = ImageCacheManager.getCacheByPath(path);
                // A cached url counts as success: code 200 is set, the media is added and progress
                // jumps to 100 without a request.
                if (cache != null) {
                    String url = cache.getUrl();
                    if (url != null) {
                        result.setCode(200);
                        webMedias.add(new MediaBean(url, rect, ImageUtils.isGifFile(path)));
                        Logger.debug("图片上传：已经在缓存了" + path);
                        onProgress(100);
                        continue;
                    }
                }
                NameValuePair pair = new NameValuePair("file", path);
                // This local result shadows the task's result field. this.result is what the task
                // returns, and applyResult copies the HTTP outcome into it.
                HttpResult result = createHttpClient(context).upload(BaseApi.buildUrl("upload/file.json"), params, pair, this);
                BaseApi.applyResult(this.result, result);

                boolean success = this.result.isSuccess();
                if (success) {
                    JSONObject dataJSON = result.getData();
                    if (dataJSON != null) {
                        String url = dataJSON.optString("url");
                        // An empty url is logged and the picture is skipped, so webMedias can end
                        // up shorter than the list.
                        if (url != null && url.length() > 0) {
                            ImageCacheManager.cachePath(path, url);
                            webMedias.add(new MediaBean(url, rect, ImageUtils.isGifFile(new File(path))));
                            Logger.debug("图片上传成功：" + path);
                        } else {
                            Logger.debug("图片上传成功,但是服务器返回空：" + path);
                        }
                    }
                } else {
                    this.result.putParcelable("error", media);
                    Logger.debug("图片上传失败：" + path);

                    // Stops at the first failure. With three pictures where the second fails,
                    // webMedias holds only the first and the third is never sent.
                    break;
                }
            }
            long endTime = System.currentTimeMillis();
            Logger.debug("上传时间:" + (endTime - startTime));
            currentMedia = null;
            // Here result is the task's field again.
            result.putParcelableArrayList("webMedias", webMedias);
            return result;
        }else{
            result.setCode(200);
            return  result;
        }

    }

    @Override
    public void cancelRequest() {
        super.cancelRequest();
        Logger.debug("上传任务取消了");
        currentMedia=null;

    }

    @Override
    public void onProgress(int progress) {

        if (currentMedia != null) {

        }

        publishProgress(progress);

    }

    /**
     * The foreground flag and callback are set before the status check. They change even when the
     * method returns false because the task is already running.
     */
    public boolean startInForeground(ApiCallback callback) {
        this.options.setForeground(true);
        this.callback = callback;
        if (this.getStatus() != Status.RUNNING) {
            this.start();
            return true;
        } else {
            return false;
        }
    }

    public boolean startInBackground() {
        this.options.setForeground(false);
        this.setCallback(null);
        if (this.getStatus() != Status.RUNNING) {
            this.start();
            return true;
        } else {
            return false;
        }
    }
}
