/*
 * A media picker screen. Once storage permission is granted, a background folder loader fills the
 * album list, and the grid shows the images or videos of the chosen folder, grouped under date
 * headers. The selection lives in the inherited selectedMedia list, which is handed to
 * MediaGridAdapter, and updateSelectedState mirrors it in the bottom bar. Results go back to the
 * caller through returnResult as a "result" parcelable list. Request codes tie the flows together:
 * 99 is camera or video capture (its file path is kept in cameraPath across recreation), 100 is
 * cropping, and 101 is preview confirmation. The folder list is shared through the
 * PictureFolderHolder singleton and cleared on destroy.
 */
package com.alvevo.international.component.picture.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.alvevo.international.App;
import com.alvevo.international.BaseFileProvider;
import com.alvevo.international.R;
import com.alvevo.international.component.picture.adapter.MediaGridAdapter;
import com.alvevo.international.component.picture.compress.PictureCompressTask;
import com.alvevo.international.component.picture.compress.PictureCropImageActivity;
import com.alvevo.international.component.picture.folder.PictureFolderHolder;
import com.alvevo.international.component.picture.folder.PictureFolderLoader;
import com.alvevo.international.component.picture.model.IPicture;
import com.alvevo.international.component.picture.model.PictureClassify;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.component.picture.model.PictureMediaFolder;
import com.alvevo.international.data.account.CacheManager;
import com.alvevo.international.model.event.KeyValueEvent;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.task.core.TaskCallback;
import com.alvevo.international.util.task.core.TaskManager;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.recyclerview.manager.FixGridLayoutManager;
import com.alvevo.international.widget.toast.ToastHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

/**
 * 图片选择网格 Activity，用于显示设备上的图片和视频，并允许用户选择
 * <p>
 * 该 Activity 负责加载和显示媒体内容，处理用户交互，如选择媒体、预览媒体、
 * 拍照/录制视频，以及管理媒体裁剪和压缩
 * </p>
 * <p>
 * 支持单选和多选模式，根据配置处理媒体相关操作
 * </p>
 * <p>
 * 提供与相册文件夹交互、显示选中状态以及将结果返回调用者的功能
 * </p>
 *
 */
public class PictureImageGridActivity extends PictureBaseActivity
        implements View.OnClickListener, MediaGridAdapter.OnMediaActionListener, AlbumPopupWindow.OnAlbumSelectListener {

    // 日志标签
    public final String TAG = PictureImageGridActivity.class.getSimpleName();

    // 显示当前选择数量的文本视图
    private TextView selectedCountView;
    // 确认按钮，用于完成选择
    private TextView okTextView;
    // 确认按钮的容器布局
    private View okLayout;
    // 底部操作栏布局
    private RelativeLayout bottomLayout;
    // 标题文本视图，显示当前文件夹名称
    private TextView titleText;
    // 预览按钮的视图
    private View previewView;
    // 仿 iOS 粘性头部，用于显示分组日期
    private TextView stickyHeaderView;
    // 下拉箭头的动画视图
    private View degreeArrowView;
    // 主媒体网格的 RecyclerView
    private RecyclerView recyclerView;
    // 媒体网格适配器的实例
    private MediaGridAdapter adapter;
    // 拍照保存的路径
    private String cameraPath;
    // 当前选中的文件夹名称
    private String currentFolderName;
    // 加载相册文件夹列表的任务
    private PictureFolderLoader loadFoldersTask;
    // 包含所有相册信息的列表
    private List<PictureMediaFolder> folders = new ArrayList<>();

    /**
     * 根据图片路径查找或创建对应的相册文件夹
     * <p>
     * 若路径对应的文件夹不存在，则创建新的文件夹对象，并添加到文件夹列表中
     * </p>
     *
     * @param path 图片路径
     * @param folders 文件夹列表
     * @return 包含该图片的文件夹对象
     */
    private PictureMediaFolder findOrCreateFolder(String path, List<PictureMediaFolder> folders) {
        // Matching compares only the parent directory's name, not its full path, so /a/Camera and
        // /b/Camera both resolve to whichever folder named Camera comes first in the list.
        File imageFile = new File(path);
        File folderFile = imageFile.getParentFile();

        for (PictureMediaFolder folder : folders) {
            if (folder.getName().equals(folderFile.getName())) {
                return folder;
            }
        }

        // A new folder is appended at the end, so index 0 of the list stays the folder that
        // handleCaptureResult treats as the all-media folder; the caller fills in the images and
        // count.
        PictureMediaFolder newFolder = new PictureMediaFolder();
        newFolder.setName(folderFile.getName());
        newFolder.setPath(folderFile.getAbsolutePath());
        newFolder.setFirstImagePath(path);
        folders.add(newFolder);
        return newFolder;
    }

    /**
     * 处理裁剪完成后的返回结果
     *
     * @param data 包含裁剪结果信息的 Intent
     */
    private void handleCropResult(Intent data) {
        // The crop screen sends back the same "path" and "resultPath" extras that startCrop put
        // into its request, so both must be present to match the cropped item.
        if (data != null) {
            String originalPath = data.getStringExtra("path");
            String cropResultPath = data.getStringExtra("resultPath");

            if (originalPath != null && cropResultPath != null) {
                PictureMedia singleMedia = null;
                List<PictureMedia> mediaList = adapter.getMedias();
                // Storing the cut path on the grid item means a later startCrop on that same item
                // returns it at once instead of cropping again.
                for (PictureMedia media : mediaList) {
                    if (originalPath.equals(media.getPath())) {
                        media.setCutPath(cropResultPath);
                        singleMedia = media;
                        break;
                    }
                }
                // A just-captured photo in single-tap mode is not in the grid yet, so a new media
                // object is built from the original path to carry the crop output.
                if (singleMedia == null) {
                    singleMedia = new PictureMedia(originalPath, pictureConfig.getType());
                    singleMedia.setCutPath(cropResultPath);
                }
                returnSingleMedia(singleMedia);
            } else {
                ToastHelper.showError(R.string.toast_crop_error);
            }
        }
    }

    /**
     * 当相册文件夹为空时，添加默认文件夹
     *
     * @param folders 文件夹列表
     */
    private void addDefaultFolderIfEmpty(List<PictureMediaFolder> folders) {
        // The default folder is added only to an empty list, so that handleCaptureResult always
        // finds a folder at index 0. Its name depends on the type; for a type other than 1 or 2 it
        // stays empty.
        if (folders.size() == 0) {
            PictureMediaFolder defaultFolder = new PictureMediaFolder();
            String folderName = "";
            switch (pictureConfig.getType()) {
                case 1:
                    folderName = getString(R.string.picture_all_image);
                    break;
                case 2:
                    folderName = getString(R.string.picture_all_video);
                    break;
            }
            defaultFolder.setName(folderName);
            defaultFolder.setPath("");
            defaultFolder.setFirstImagePath("");
            defaultFolder.setType(pictureConfig.getType());
            folders.add(defaultFolder);
        }
    }

    /**
     * 压缩媒体文件并返回结果
     *
     * @param selectedMedias 选中的媒体文件列表
     */
    private void compressAndReturn(List<PictureMedia> selectedMedias) {
        // With nothing to compress the method returns without finishing, so the screen stays open.
        if (selectedMedias == null || selectedMedias.size() == 0) {
            return;
        }
        // The progress dialog is shown before the async task starts; both overridden callbacks
        // dismiss it.
        showProgressDialog(false);

        PictureCompressTask compressTask = new PictureCompressTask(
                "图片选择结果压缩",
                new PictureCompressTask.CompressParams(
                        selectedMedias,
                        pictureConfig.getCompressH(),
                        pictureConfig.getCompressW(),
                        pictureConfig.getCompressFlag()
                )
        );
        compressTask.setCallback(new TaskCallback<List<PictureMedia>>() {
            @Override
            public void onCancelled() {
                super.onCancelled();
                dismissLoading();
            }

            @Override
            public void onSuccess(List<PictureMedia> result) {
                super.onSuccess(result);
                // returnResult finishes the activity, and the loading indicator is dismissed right
                // after.
                returnResult(result);
                dismissLoading();
            }
        });
        TaskManager.getInstance().executeWithPriority(compressTask);
    }

    /**
     * 更新文件夹显示，根据当前选择的文件夹刷新界面
     */
    private void updateFolderDisplay() {
        // The index defaults to 0, so a folder name that matches nothing is treated like the first
        // folder for the camera-tile rule below.
        int selectedFolderIndex = 0;
        PictureMediaFolder currentFolder = null;
        for (int i = 0; i < folders.size(); i++) {
            PictureMediaFolder folder = folders.get(i);
            if (folder.getName().equals(currentFolderName)) {
                selectedFolderIndex = i;
                currentFolder = folder;
                break;
            }
        }

        // If no name matched, the grid falls back to the first folder's contents.
        if (currentFolder == null && folders.size() > 0) {
            currentFolder = folders.get(0);
        }

        if (currentFolderName != null && !"".equals(currentFolderName)) {
            titleText.setText(currentFolderName);
        } else {
            switch (pictureConfig.getType()) {
                case 1:
                    titleText.setText(getString(R.string.picture_all_image));
                    break;

                case 2:
                    titleText.setText(getString(R.string.picture_all_video));
                    break;
            }
        }

        // The camera tile appears only in the first folder. That is also the folder that
        // handleCaptureResult prepends new captures to.
        adapter.setShowCamera(selectedFolderIndex == 0 && pictureConfig.isShowCamera());
        if (currentFolder != null) {
            adapter.setMedias(currentFolder.getImages());
        }

        // The folder being shown is recorded in the shared holder, next to the folder list itself.
        PictureFolderHolder.getInstance().setCurrentFolder(currentFolder);
        recyclerView.scrollToPosition(0);

        // The adapter is expected to hold at least one item here. If that first item is a date
        // group, the sticky header is seeded with its day before any scrolling happens.
        IPicture picture = (IPicture) adapter.getItems().get(0);
        if (picture instanceof PictureClassify) {
            String strDate = StringUtils.formatDay(picture.getLastUpdateAtDay());
            stickyHeaderView.setText(strDate);
        }
    }

    /**
     * 处理拍照或录制视频的返回结果
     */
    private void handleCaptureResult() {
        // The media scanner broadcast makes the new file visible to the system media store.
        File captureFile = new File(cameraPath);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(captureFile)));

        // In select mode 2 a capture ends the screen at once: images go through crop or
        // compression if enabled, and videos are returned as they are.
        if (pictureConfig.getSelectMode() == 2) {
            PictureMedia capturedMedia = new PictureMedia(cameraPath, pictureConfig.getType());
            if (pictureConfig.isEnableCrop() && pictureConfig.getType() == 1) {
                startCrop(capturedMedia);
            } else if (pictureConfig.isCompress() && pictureConfig.getType() == 1) {
                compressAndReturn(DensityUtils.listOf(capturedMedia));
            } else {
                returnResult(DensityUtils.listOf(capturedMedia));
            }
        } else {
            // In the other modes the capture is inserted into the grid and folders and may be
            // auto-selected, instead of being returned.
            long duration = 0;
            if (pictureConfig.getType() == 2) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(captureFile.getPath());
                    // The retriever reports the duration in milliseconds. If setDataSource rejects
                    // the file with IllegalArgumentException, the duration falls back to 0, and
                    // the retriever is released in every case.
                    duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } catch (IllegalArgumentException e) {
                    ThrowableExtension.printStackTrace(e);
                    duration = 0;
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e2) {
                        ThrowableExtension.printStackTrace(e2);
                    }
                }
            } else {
                // 以秒为单位的时间戳
                String time = String.valueOf(System.currentTimeMillis());
                // Truncating the millisecond string, rather than dividing, relies on it having 13
                // digits: its first 10 digits are then the whole seconds.
                duration = Integer.parseInt(time.substring(0, 10));
            }

            // This guarantees that folders.get(0) below has a folder to return even when the
            // library was empty.
            addDefaultFolderIfEmpty(folders);

            PictureMedia newMedia = new PictureMedia(captureFile.getPath(), System.currentTimeMillis(), (int) duration, pictureConfig.getType());
            // The capture goes to the front of its directory's folder, which bumps that folder's
            // count and makes it the cover.
            PictureMediaFolder capturedFolder = findOrCreateFolder(newMedia.getPath(), folders);
            capturedFolder.getImages().add(0, newMedia);
            capturedFolder.setImageNum(capturedFolder.getImageNum() + 1);
            capturedFolder.setFirstImagePath(newMedia.getPath());
            capturedFolder.setType(pictureConfig.getType());

            // Index 0 is treated as the all-media folder; it gets the new cover and type.
            PictureMediaFolder firstFolder = folders.get(0);
            firstFolder.setFirstImagePath(newMedia.getPath());
            firstFolder.setType(pictureConfig.getType());
            List<PictureMedia> firstFolderMediaList = firstFolder.getImages();
            // When the first folder already holds 100 or more items, its last one is dropped
            // before the new item is added.
            if (firstFolderMediaList.size() >= 100) {
                firstFolderMediaList.remove(firstFolderMediaList.size() - 1);
            }

            // The grid's current list, with the capture at its front, becomes the first folder's
            // image list, and its count is set from that list's size.
            List<PictureMedia> media_items = adapter.getMedias();
            media_items.add(0, newMedia);
            firstFolder.setImages(media_items);
            firstFolder.setImageNum(firstFolder.getImages().size());

            // The capture is auto-selected only while the adapter's selection is below the
            // configured maximum. For example, with a maximum of 9 and 9 already picked, it is
            // shown but left unselected.
            if (adapter.getSelectedMedias().size() < pictureConfig.getMaxSelectNum()) {
                selectedMedia.add(newMedia);
                adapter.renumberSelected();
            }

            // The grid is refreshed, and the bottom bar is updated to the new selection count.
            adapter.setMedias(media_items);
            onSelectionChanged(selectedMedia);
        }
    }

    /**
     * 开始图片裁剪
     *
     * @param media 媒体信息
     */
    protected void startCrop(PictureMedia media) {
        // An item that already has a cut path skips the crop screen and is returned directly.
        if (media.getCutPath() != null) {
            returnSingleMedia(media);
        } else {
            Intent intent = new Intent(App.context, PictureCropImageActivity.class);
            intent.putExtra("path", media.getPath());
            int targetSize = pictureConfig.getCropSize();
            // The output path is hashed from the source path and carries the crop size in its
            // suffix; a size of 300, for example, gives "_crop_300.jpg". The same image at the
            // same size therefore always maps to the same file.
            String cutPath = CacheManager.getHashedPath(this, media.getPath(), "_crop_" + targetSize + ".jpg");
            intent.putExtra("resultPath", cutPath);
            intent.putExtra("targetSize", targetSize);
            // The crop result arrives under request code 100 and is handled by handleCropResult.
            startActivityForResult(intent, 100);
            fadeRightTransition();
        }
    }

    @Override
    public void onMediaClick(PictureMedia media, int position, View clickedView) {
        List<PictureMedia> mediaList = adapter.getMedias();
        int mediaType = media.getType();
        // The branch follows the tapped item's own type, not the configured type.
        switch (mediaType) {
            case 1:
                if (pictureConfig.getSelectMode() == 2) {
                    if (pictureConfig.isEnableCrop()) {
                        startCrop(media);
                    } else {
                        // In select mode 2 without crop, a fresh media object that carries only
                        // the path and type is returned, optionally compressed first.
                        PictureMedia singleMedia = new PictureMedia(media.getPath(), mediaType);
                        ArrayList<PictureMedia> result = DensityUtils.listOf(singleMedia);
                        if (pictureConfig.isCompress()) {
                            compressAndReturn(result);
                        } else {
                            returnResult(result);
                        }
                    }
                } else {
                    // In the other modes the tap opens the preview at the tapped position. A
                    // confirmed preview returns under code 101, which triggers onClickOk.
                    Intent previewIntent = new Intent(activity, PicturePreviewActivity.class);
                    previewIntent.putExtra("position", position);
                    previewIntent.putExtra("function_config", pictureConfig);
                    startActivityForResult(previewIntent, 101);
                    fadeAlphaInTransition();
                }
                break;

            case 2:
                // In select mode 2 a video is returned directly, with no crop or compression step.
                if (pictureConfig.getSelectMode() == 2) {
                    PictureMedia singleMedia = new PictureMedia(media.getPath(), mediaType);
                    returnResult(DensityUtils.listOf(singleMedia));
                } else {
                    Bundle videoBundle = new Bundle();
                    videoBundle.putString("video_path", media.getPath());
                    videoBundle.putParcelable("function_config", pictureConfig);
                    // Video playback is started without a result code, so closing the player
                    // leaves the selection unchanged.
                    launchWithBundle(PictureVideoPlayActivity.class, videoBundle);
                    fadeAlphaInTransition();
                }
                break;
        }
    }

    @Override
    public void onSelected(String displayName, List<PictureMedia> folderMedia) {
        // The grid reloads only when the chosen name differs from the current one, or when no
        // folder was chosen yet.
        if (currentFolderName == null || !currentFolderName.equals(displayName)) {
            currentFolderName = displayName;
            updateFolderDisplay();
            // The sticky header is moved up out of view; the next scroll event repositions it.
            stickyHeaderView.setTranslationY(-200);
        }
    }

    /**
     * 当单个媒体选择状态改变时调用
     *
     * @param selectedMedias 选中的媒体列表
     */
    @Override
    public void onSelectionChanged(List<PictureMedia> selectedMedias) {
        // The parameter is ignored; the bottom bar is always rebuilt from the shared selectedMedia
        // list.
        updateSelectedState();
    }

    public void returnSingleMedia(PictureMedia media) {
        returnResult(DensityUtils.listOf(media));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        stickyHeaderView = (TextView) findViewById(R.id.stickeyHeader);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setScrollingTouchSlop(10);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        titleText = (TextView) findViewById(R.id.tv_title);
        okTextView = (TextView) findViewById(R.id.tv_ok);
        okLayout = findViewById(R.id.id_ll_ok);
        okLayout.setOnClickListener(this);
        previewView = findViewById(R.id.id_preview);
        selectedCountView = (TextView) findViewById(R.id.tv_img_num);
        degreeArrowView = findViewById(R.id.iv_degree_arrow);
        previewView.setOnClickListener(this);
        findViewById(R.id.picture_left_back).setOnClickListener(this);
        // Restoring cameraPath lets a capture result that arrives after the activity was recreated
        // still find its file in handleCaptureResult.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("CameraPath");
        }

        // The permission request completes asynchronously, and loadFolders runs only on grant.
        // Until then the grid is built from whatever folders the holder already caches.
        AndPermission.with(this).runtime()
                .permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .rationale((context, data, executor) -> ViewUtils.showPermissionDialog(this, App.getResString(R.string.permission_read_photo_rationale), executor))
                .onDenied(data -> {
                    // A permanently denied permission gets a dialog; an ordinary denial gets only
                    // a toast.
                    if (AndPermission.hasAlwaysDeniedPermission(this, data)) { // 权限被永久拒绝
                        ViewUtils.showPermissionDialogWithFinish(this, App.getResString(R.string.permission_read_photo_always_denied), false);
                    } else {
                        ToastHelper.showError(R.string.permission_read_photo_denied);
                    }
                })
                .onGranted(data -> loadFolders())
                .start();

        // Folders cached in the holder by an earlier load are reused; if there are none, an empty
        // list is used so the loops below still work.
        folders = PictureFolderHolder.getInstance().getFolders();
        if (folders == null) {
            folders = new ArrayList<>();
        }

        // The preview button is shown only in select mode 1 with preview enabled and a non-video
        // type. Mode 2 hides the whole bottom bar, since taps return at once.
        if (pictureConfig.isEnablePreview() && pictureConfig.getSelectMode() == 1) {
            if (pictureConfig.getType() == 2) {
                previewView.setVisibility(View.GONE);
            } else {
                previewView.setVisibility(View.VISIBLE);
            }
        } else if (pictureConfig.getSelectMode() == 2) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            previewView.setVisibility(View.GONE);
        }

        adapter = new MediaGridAdapter(this, recyclerView, pictureConfig.isShowCamera(),
                pictureConfig.getMaxSelectNum(), pictureConfig.getSelectMode(),
                pictureConfig.isEnablePreview(), pictureConfig.isPreviewVideo(), checkIconRes, pictureConfig.isCheckNumMode());
        // The adapter is given the inherited selectedMedia list, the same list that
        // updateSelectedState and the capture flow read.
        adapter.setSelectedMedias(selectedMedia);
        adapter.setLongClickListener(this);

        // The folder contents are loaded before the layout manager is attached, so the adapter
        // already has items when it is bound.
        updateFolderDisplay();

        FixGridLayoutManager mManager = new FixGridLayoutManager(this, pictureConfig.getImageSpanCount());
        // Date-group rows (view type 3) span the whole row and media cells take one span. With a
        // span count of 4, for example, a header fills 4 columns and each thumbnail fills 1.
        mManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 时间分组头占满一整行
                return (adapter.getItemViewType(position) == 3) ? pictureConfig.getImageSpanCount() : 1;
            }
        });

        recyclerView.setLayoutManager(mManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // The probe x coordinate sits 20dp in from the left edge, so it lands inside the first
            // column.
            int headerOffset = DensityUtils.dp2px(20F);

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This finds the child just below the sticky header's bottom edge; the tag on that
                // child decides how the header moves.
                View headerView = recyclerView.findChildViewUnder(headerOffset, stickyHeaderView.getMeasuredHeight() + 1);
                if (headerView != null && headerView.getTag() != null) {
                    int headerType = (Integer) headerView.getTag();
                    // For a tag of 0 with the child still below the top, the header is pushed up
                    // by the overlap. With a header 40px tall and a child top of 25, for example,
                    // the translation is -15.
                    int dealtY = headerView.getTop() - stickyHeaderView.getMeasuredHeight();
                    if (headerType == 0) {
                        if (headerView.getTop() > 0) {
                            stickyHeaderView.setTranslationY(dealtY);
                        } else {
                            stickyHeaderView.setTranslationY(0);
                        }
                    } else if (headerType == 1) {
                        stickyHeaderView.setTranslationY(0);
                    }
                }
                // The child near the very top carries its day as a timestamp in its content
                // description.
                View bottomView = recyclerView.findChildViewUnder(headerOffset, 5F);
                if (bottomView != null && bottomView.getContentDescription() != null) {
                    Long time = Long.valueOf(String.valueOf(bottomView.getContentDescription()));
                    Long sticHeaderLong = (Long) stickyHeaderView.getTag();
                    // The day is re-formatted only when it differs from the one cached in the
                    // header's tag, which avoids formatting text on every scroll callback.
                    if (sticHeaderLong == null || sticHeaderLong.longValue() != time.longValue()) {
                        stickyHeaderView.setText(StringUtils.formatDay(time));
                        stickyHeaderView.setTag(time);
                    }
                }
            }
        });

        // This sets the bottom bar's initial enabled state from any selection carried into the
        // screen.
        updateSelectedState();
    }

    /**
     * 返回图片选择结果
     *
     * @param result 选中的图片列表
     */
    public void returnResult(List<PictureMedia> result) {
        // The launching Intent is reused as the result, so the caller's own extras come back
        // together with the "result" list.
        Intent intent = getIntent();
        ArrayList<PictureMedia> resultList = DensityUtils.toArrayList(result);
        intent.putParcelableArrayListExtra("result", resultList);
        setResult(RESULT_OK, intent);
        finish();
        fadeDownOutTransition();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_image_grid;
    }

    @Override
    public void onCameraClick() {
        requestCameraPermission();
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    /**
     * 处理刷新选中数据的事件
     *
     * @param event 包含动作信息的事件对象
     */
    @Subscribe
    public void onActionEvent(KeyValueEvent event) {
        // The selection is replaced in place with clear and addAll, keeping the same list object
        // that the adapter was given at 480.
        if ("picture.app.action.refresh.data".equals(event.getKey())) {
            List<PictureMedia> wps = (List<PictureMedia>) event.getValue();
            if (wps != null) {
                selectedMedia.clear();
                selectedMedia.addAll(wps);
                adapter.notifyDataSetChanged();
                updateSelectedState();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, including a cancelled capture or crop, is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 99:
                handleCaptureResult();
                break;
            case 100:
                handleCropResult(data);
                break;
            case 101:
                // A confirmed preview finishes the screen with the current selection, exactly like
                // pressing OK.
                onClickOk();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeDownOutTransition();
    }

    @Override
    public void onClick(View view) {
        // The tapped view is disabled for a moment, so a double tap cannot start two previews or
        // return twice.
        ViewUtils.disableClickTemporarily(view);

        int id = view.getId();
        // 返回按钮
        if (id == R.id.picture_left_back) {
            onBackPressed();
        } else if (id == R.id.id_preview) { // 预览按钮
            // The preview opens at position 0 with preview_select set; its confirmation comes back
            // under code 101.
            Intent previewIntent = new Intent(activity, PicturePreviewActivity.class);
            previewIntent.putExtra("position", 0);
            previewIntent.putExtra("function_config", pictureConfig);
            previewIntent.putExtra("preview_select", true);
            startActivityForResult(previewIntent, 101);
            fadeAlphaInTransition();
        } else if (id == R.id.id_ll_ok) { // 完成按钮
            onClickOk();
        }
    }

    /**
     * 当用户点击确定按钮时，处理媒体选择结果
     * <p>
     * 若启用了压缩功能，则先压缩媒体文件再返回结果
     * </p>
     */
    protected void onClickOk() {
        List<PictureMedia> selectedMedias = adapter.getSelectedMedias();
        // Compression applies only to images. An empty selection with compression returns early
        // without finishing, but the OK button is disabled when nothing is selected.
        if (pictureConfig.isCompress() && pictureConfig.getType() == 1) {
            compressAndReturn(selectedMedias);
        } else {
            returnResult(selectedMedias);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Resources are released before the superclass teardown.
        releaseResources();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // cameraPath must survive recreation, because the camera app may return after the activity
        // was destroyed.
        outState.putString("CameraPath", cameraPath);
    }

    @Override
    public void onCameraPermissionGranted() {
        // The configured type chooses photo or video capture; any other type does nothing.
        switch (pictureConfig.getType()) {
            case 1:
                startCamera();
                break;

            case 2:
                startVideoCapture();
                break;
        }
    }

    /**
     * 加载设备上的相册文件夹数据
     */
    @SuppressLint("StaticFieldLeak")
    protected void loadFolders() {
        // A new loader starts only when none exists or the previous one is finished or cancelled,
        // so repeated permission grants do not run two loads at once.
        if (loadFoldersTask == null || loadFoldersTask.getStatus() == AsyncTask.Status.FINISHED || loadFoldersTask.isCancelled()) {
            showLoading();
            loadFoldersTask = new PictureFolderLoader(this, pictureConfig.getType(), pictureConfig.isLoadGif()) {
                @Override
                protected void deliverResult(ArrayList<PictureMediaFolder> folders) {
                    super.deliverResult(folders);

                    dismissLoading();
                    // A null or empty result keeps the folders already shown. A non-empty one
                    // replaces them, refreshes the grid and is cached in the holder.
                    if (folders != null && folders.size() > 0) {
                        PictureImageGridActivity.this.folders = folders;
                        updateFolderDisplay();
                        PictureFolderHolder.getInstance().setFolders(folders);
                    }
                }
            };
            loadFoldersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 显示相册文件夹弹窗
     * <p>
     * 创建并显示一个包含所有相册文件夹的弹窗，允许用户切换当前显示的媒体集合
     * 弹窗会根据当前屏幕高度动态调整高度，确保适合屏幕显示
     * </p>
     *
     * @param view 弹窗的锚点视图
     */
    public void showDirectory(View view) {
        // The popup receives the folder list and the selection, and reports a chosen folder back
        // through onSelected.
        AlbumPopupWindow directoryWindow = new AlbumPopupWindow(this, folders, selectedMedia, pictureConfig.getType());
        int[] location = new int[2];
        ((View) view.getParent()).getLocationOnScreen(location);
        // The popup fills the space below the anchor's parent. On a 1920px screen with the parent
        // at y=100 and 150px tall, for example, the height is 1920 - 100 - 150 = 1670.
        directoryWindow.setHeight(ViewUtils.getScreenHeight() - location[1] - ((View) view.getParent()).getHeight());
        directoryWindow.setListener(this);

        directoryWindow.setOnDismissListener(() -> {
            // The dismiss animation rotates the arrow from 180 back to 0, undoing the rotation
            // started below. fillAfter keeps it at rest in its final angle.
            Animation rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(300);
            rotateAnimation.setFillAfter(true);
            degreeArrowView.startAnimation(rotateAnimation);
        });

        Animation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(300);
        rotateAnimation.setFillAfter(true);
        degreeArrowView.startAnimation(rotateAnimation);
        directoryWindow.showAsDropDown((View) view.getParent());
    }

    /**
     * 更新选中状态显示，根据已选媒体数量调整UI元素
     */
    public void updateSelectedState() {
        // A non-empty selection enables OK and preview at full opacity and shows the count in
        // parentheses, such as "(3)". An empty one dims both to half opacity and shows the "please
        // select" text.
        boolean isSelectedMedias = selectedMedia.size() != 0;
        if (isSelectedMedias) {
            previewView.setAlpha(1.0F);
            okTextView.setEnabled(true);
            okLayout.setEnabled(true);
            okTextView.setAlpha(1.0F);
            previewView.setEnabled(true);
            selectedCountView.setVisibility(View.VISIBLE);
            selectedCountView.setText(String.format(Locale.getDefault(), "(%d)", selectedMedia.size()));
            okTextView.setText(pictureConfig.getBtnText());
        } else {
            okTextView.setEnabled(false);
            okLayout.setEnabled(false);
            previewView.setAlpha(0.5F);
            previewView.setEnabled(false);
            okTextView.setAlpha(0.5F);
            selectedCountView.setVisibility(View.GONE);
            okTextView.setText(R.string.picture_please_select);
        }
    }

    /**
     * 启动相机拍照，并将拍摄的图片保存到指定位置
     *
     */
    public void startCamera() {
        Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens if no app can handle the capture intent.
        if (picIntent.resolveActivity(getPackageManager()) != null) {
            File sourceFile = CacheManager.createRootMediaFile(this, "", pictureConfig.getType());
            // cameraPath is set before the camera launches, because handleCaptureResult reads this
            // path when code 99 returns.
            this.cameraPath = sourceFile.getAbsolutePath();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                picIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // The output file is exposed through a FileProvider content URI. The grant flags let
            // the camera app write to it.
            picIntent.putExtra(MediaStore.EXTRA_OUTPUT, BaseFileProvider.getUriForFile(activity, sourceFile));
            startActivityForResult(picIntent, 99);
        }
    }

    /**
     * 启动视频捕获，并将拍摄的视频保存到指定位置
     *
     */
    public void startVideoCapture() {
        Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The video path mirrors startCamera: the result also comes back under 99 with cameraPath
        // pointing at the output file.
        if (videoIntent.resolveActivity(getPackageManager()) != null) {
            File videoFile = CacheManager.createRootMediaFile(this, "", pictureConfig.getType());
            cameraPath = videoFile.getAbsolutePath();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, BaseFileProvider.getUriForFile(activity, videoFile));
            // The duration limit and quality come from the config; MediaStore reads the duration
            // limit in seconds.
            videoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, pictureConfig.getRecordVideoSecond());
            videoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, pictureConfig.getRecordVideoQuality());
            startActivityForResult(videoIntent, 99);
        }
    }

    protected void releaseResources() {
        // Clearing the holder stops the cached folders and current folder from being reused by the
        // next launch.
        PictureFolderHolder.getInstance().clear();
        // Only a loader that is still running and not already cancelled is cancelled, so its
        // deliverResult does not touch a destroyed activity.
        if (loadFoldersTask != null && loadFoldersTask.getStatus() != AsyncTask.Status.FINISHED && !loadFoldersTask.isCancelled()) {
            loadFoldersTask.cancel(true);
        }
    }
}
