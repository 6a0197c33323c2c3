/*
 * Web page screen for one event that adds a share button. start passes the event's link, title and
 * the event itself as extras, and initViews reads the event back. Tapping share builds a share
 * sheet whose picture is the event cover, taken from the disk cache when a non-empty file exists
 * or downloaded at 100 by 100 first.
 */
package com.alvevo.international.business.community.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.business.community.adapter.EventAdapter;
import com.alvevo.international.business.other.ui.WebActivity;
import com.alvevo.international.component.imageloader.ImageOptions;
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.model.bean.EventBean;
import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.common.ImageLoadAdapter;
import com.allaren.image.ImageLoader;
import com.allaren.image.cache.disk.DiskCacheEntry;
import com.allaren.image.request.LoadResult;

public class EventDetailActivity extends WebActivity implements View.OnClickListener {

    private EventBean event;

    /**
     * The event's link becomes the page url and its title the screen title; the calling activity
     * then plays the zoom-in transition.
     */
    public static void start(BaseActivity activity, EventBean eventBean) {
        Intent intent = new Intent(activity, EventDetailActivity.class);
        intent.putExtra("extra_url", eventBean.getLink());
        intent.putExtra("extra_title", eventBean.getTitle());
        intent.putExtra("extra_object", eventBean);
        activity.startActivity(intent);
        activity.fadeZoomInTransition();
    }

    private void bindWebClients() {
        ShareFragment share = ShareFragment.createEventShare(event);
        // Checks the disk cache for the cover at EventAdapter's cover size; a non-empty cached
        // file is shared right away.
        ImageRequest request = new ImageRequest(event.getCover(), EventAdapter.coverWidth, EventAdapter.coverHeight);
        DiskCacheEntry cachedFile = ImageOptions.getCachedFile(request.getFinalUrl());
        if(cachedFile != null && !FileUtils.isEmptyFile(cachedFile.getFile())) {
            share.setShareImageFile(activity, cachedFile.getFile(), request.getFinalUrl());
            share.show(getSupportFragmentManager());
        } else {
            // Otherwise a progress dialog shows, a bundled drawable is set as the fallback image,
            // and a 100 by 100 cover is downloaded.
            showLoading();
            ImageRequest imageRequest = new ImageRequest(event.getCover(), 100, 100);
            share.setShareImage(this, R.drawable.ic_community_share);
            ImageLoader.with(this).load(imageRequest.getFinalUrl(), new ImageLoadAdapter()
            {
                @Override
                protected void onFinished() {
                    super.onFinished();
                    // Skips dismissing the dialog and showing the sheet if the activity was
                    // destroyed during the download.
                    if (!isDestroyed()) {
                        dismissProgressDialog();
                        share.show(getSupportFragmentManager());
                    }
                }

                @Override
                public void onCompleted(LoadResult result) {
                    // The fallback image is replaced only when the load produced a file.
                    if (result.getCacheEntry().getFile() != null) {
                        share.setShareImageFile(EventDetailActivity.this, result.getCacheEntry().getFile(), result.getCacheEntry().getUri());
                    }
                    super.onCompleted(result);
                }


            }).start();

        }
    }

    @Override
    protected void applyTitle(String title) {
        // A page title is applied only when the inherited title field is empty and the new title
        // is not.
        if (TextUtils.isEmpty(super.title) && !TextUtils.isEmpty(title)) {
            setTitle(title);
        }

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        // event must be set before share is tapped, because the share code reads it without a null
        // check.
        event = getIntent().getParcelableExtra("extra_object");

        findViewById(R.id.btn_share).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_event_detail;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                bindWebClients();
                break;
            default:
                break;
        }
    }
}
