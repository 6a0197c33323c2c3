/*
 * Process-wide singleton holding the gift product list, each product's unconsumed purchase ids and
 * the locally cached GIF files. loadProducts fills the list first from a per-user serialized cache
 * file and then from PayApi, saving the server list back to disk. It then starts a background
 * chain that downloads one missing GIF at a time, but not on a mobile network. Files sit in the
 * gift directory, named from the MD5 of their URL. UpdateListeners hear about product list changes
 * and every file ready or failed, DownloadCallbacks only about files. downloadNext runs on a
 * background thread and shares the products list and downloadTask with main-thread code.
 */
package com.alvevo.international.widget.gift;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.alvevo.international.App;
import com.alvevo.international.api.PayApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.data.account.CacheManager;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.pay.GiftProduct;
import com.alvevo.international.model.bean.pay.OrderBean;
import com.alvevo.international.util.NetworkUtil;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.common.Md5Utils;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.util.task.DownloadTask;
import com.alvevo.international.util.task.core.BaseTask;
import com.alvevo.international.util.task.core.TaskCallback;
import com.alvevo.international.util.task.core.TaskManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 礼物缓存管理。
 */
public class GiftCache {
    /**
     * Built when the class first loads; the constructor reads App.context at that moment.
     */
    private static final GiftCache INSTANCE = new GiftCache();

    public static GiftCache getInstance() {
        return INSTANCE;
    }

    /**
     * Current product list; saveProducts swaps in a whole new list instead of changing this one.
     */
    private List<GiftProduct> products = new ArrayList<>();
    /**
     * Running load request started by loadProducts; while it runs, further loadProducts calls do
     * not start another.
     */
    private ApiTask loadTask;
    /**
     * Receives product list changes as well as download results.
     */
    private List<UpdateListener> listeners = new ArrayList<>();
    /**
     * Receives only download results.
     */
    private List<DownloadCallback> callbacks = new ArrayList<>();

    /**
     * The single download the background chain has running; null or stopped lets downloadNext
     * start the next one.
     */
    private DownloadTask downloadTask;
    /**
     * Set once downloadNext finds no missing file; it makes scheduleDownload do nothing until a
     * server load resets it.
     */
    private boolean allDownloaded;
    private final PayApi apiClient;

    private GiftCache() {
        apiClient = new PayApi(App.context);
    }

    /**
     * 加载产品信息。
     * 有缓存则优先加载缓存，没有则只请求服务器。
     */
    @MainThread
    public void loadProducts() {
        // With products already in memory, no request is made; only the download of missing files
        // is resumed.
        if (!products.isEmpty()) {
            scheduleDownload();
        } else if (loadTask == null || !loadTask.isRunning()) {
            //加载缓存
            List<GiftProduct> cache = (List<GiftProduct>) CacheManager.readSerializable(getPackageInfoFile());
            // The cached list is shown right away so the UI has products before the server
            // answers; a missing cache leaves the list empty.
            products.clear();
            if (cache != null) {
                products.addAll(cache);
            }
            loadTask = apiClient.getGiftProducts().start(new ToastCallback() {

                @Override
                public void onSuccess(ApiResult data) {
                    super.onSuccess(data);
                    // This local list shadows the field; saveProducts is what replaces the field.
                    List<GiftProduct> products = data.getParcelableArrayList("list");
                    saveProducts(products);
                    // 重新下载
                    allDownloaded = false;
                    scheduleDownload();
                }

                @Override
                public void onFinish(ApiTask task) {
                    super.onFinish(task);
                    // Clearing the task lets a later loadProducts start a new request.
                    loadTask = null;
                }
            });
        }
    }

    /**
     * 刷新，不带缓存的加载。
     */
    public void refreshProducts() {
        // Not guarded by loadTask and skips the cache file read; unlike loadProducts it notifies
        // listeners of the new list and does not schedule downloads.
        apiClient.getGiftProducts().start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult data) {
                super.onSuccess(data);
                List<GiftProduct> products = data.getParcelableArrayList("list");
                saveProducts(products);
                notifyProductsChanged();
            }
        });
    }

    /**
     * 刷新未消耗商品列表。
     */
    public void refreshBuyIds() {
        apiClient.getUnconsumedOrders().start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult data) {
                super.onSuccess(data);
                List<OrderBean> orders = data.getParcelableArrayList("orders");
                if (orders != null) {
                    // Each order's id is put at the end of its product's buyIds exactly once, and
                    // ids already there stay; e.g. buyIds [a, b] and order a give [b, a].
                    for (OrderBean order : orders) {
                        for (GiftProduct product : products) {
                            if (TextUtils.equals(product.getId(), order.getProductId())) {
                                String buyId = order.getId();
                                List<String> buyIds = product.getBuyIds();
                                if (buyIds == null) {
                                    buyIds = new ArrayList<>();
                                } else {
                                    buyIds.remove(buyId);
                                }
                                buyIds.add(buyId);
                                product.setBuyIds(buyIds);
                            }
                        }

                    }
                    // Listeners are notified only when the response has an orders list.
                    notifyProductsChanged();
                }
            }
        });
    }

    /**
     * 更新订单。
     *
     * @param orders 订单。
     */
    @MainThread
    public void updateBuyIds(@Nullable List<OrderBean> orders) {
        // With no products or null orders nothing changes and nobody is notified.
        if (!products.isEmpty() && orders != null) {
            // Clearing first means buyIds afterwards hold only the given orders; products with no
            // matching order end with an empty list, or null if never set.
            for (GiftProduct product : products) {
                // 先清空已有的购买记录
                List<String> buyIds = product.getBuyIds();
                if (buyIds != null) {
                    buyIds.clear();
                }
            }
            for (OrderBean order : orders) {
                for (GiftProduct product : products) {
                    if (TextUtils.equals(product.getId(), order.getProductId())) {
                        String buyId = order.getId();
                        List<String> buyIds = product.getBuyIds();
                        if (buyIds == null) {
                            buyIds = new ArrayList<>();
                        } else {
                            buyIds.remove(buyId);
                        }
                        buyIds.add(buyId);
                        product.setBuyIds(buyIds);
                    }
                }

            }
            notifyProductsChanged();
        }
    }

    /**
     * Returns the live list; after saveProducts swaps the field, a reference held from here no
     * longer follows updates.
     */
    public List<GiftProduct> getProducts() {
        return products;
    }

    /**
     * Null results empty the list in memory but keep the cache file; an empty list also deletes
     * the file; a non-empty list is written to disk and then used directly.
     */
    private void saveProducts(List<GiftProduct> results) {
        if (results == null) {
            products = new ArrayList<>();
        } else if (results.isEmpty()) {
            products = new ArrayList<>();
            getPackageInfoFile().delete();
        } else {
            CacheManager.writeSerializable((Serializable) results, getPackageInfoFile());
            products = results;
        }
    }

    /**
     * Only UpdateListeners are removed; DownloadCallbacks stay registered.
     */
    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Registering the same callback twice has no effect, as checked with equals.
     */
    public void addCallback(DownloadCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(DownloadCallback callback) {
        callbacks.remove(callback);
    }


    public void addListener(UpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * 判断指定产品是否已经下载，没有则会下载。
     *
     * @param url 产品 url
     * @return 返回 true 表示已缓存，false 表示正在下载缓存。
     */
    @MainThread
    public boolean downloadIfAbsent(final String url) {
        boolean result;
        // A present file is reported ready to everyone at once, before this returns true.
        File file = getFile(url);
        if (file.isFile() && file.exists()) {
            notifyReady(url, file.getAbsolutePath());
            result = true;
        } else {
            // 如果已经存在这个任务，下载中或下载完成
            BaseTask task = TaskManager.getInstance().getTask(url);
            // A task for this URL that is still running is left alone and false is returned; its
            // own callbacks will report the result.
            if (task == null || task.isStopped()) {
                result = false;
                DownloadTask.DownloadParams params = new DownloadTask.DownloadParams(url, file.getAbsolutePath());
                DownloadTask downloader = new DownloadTask(url, params);
                downloader.setCallback(new TaskCallback<String>() {
                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        notifyFailed(url);
                    }

                    @Override
                    public void onProgress(int progress, int total) {
                        super.onProgress(progress, total);
                    }

                    @Override
                    public void onError(Exception ex) {
                        super.onError(ex);
                        notifyFailed(url);
                    }

                    @Override
                    public void onSuccess(@NonNull String result) {
                        super.onSuccess(result);
                        notifyReady(url, result);
                    }
                });
                // This download is not stored in downloadTask, so it neither blocks nor advances
                // the background chain.
                TaskManager.getInstance().executeWithPriority(downloader);
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * @param url 文件url
     * @return 获取本地的数据文件。
     */
    @NonNull
    public File getFile(@NonNull String url) {
        // The same URL always maps to the same file, which is how both download paths and callers
        // find a cached GIF.
        return new File(CacheManager.getGiftDir(App.context), buildCacheName(url));
    }

    private String buildCacheName(String url) {
        // Name is the URL's MD5 followed by whatever StringUtils.getExtension returns for the URL,
        // with an empty default.
        return Md5Utils.stringMd5(url) + StringUtils.getExtension(url, "");
    }

    private void scheduleDownload() {
        // Nothing is scheduled once all files are present or while the network type is MOBILE; any
        // other type goes ahead.
        if (!allDownloaded && NetworkUtil.getNetworkType(App.context) != NetworkUtil.NetworkType.MOBILE) {
            // After a 1000 ms delay on the main thread, work moves to a background thread to pick
            // the next file.
            ThreadUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    ThreadUtils.runInBackground(new Runnable() {
                        @WorkerThread
                        @Override
                        public void run() {
                            downloadNext();
                        }
                    });
                }
            }, 1000);
        }
    }

    @WorkerThread
    private void downloadNext() {
        // 上一个下载完成或空闲
        if (downloadTask == null || downloadTask.isStopped()) {
            if (products.isEmpty()) {
                return;
            } else {
                GiftProduct next = null;
                // Scans products in order for a missing file, stopping at the first one whose URL
                // has no active TaskManager task.
                for (GiftProduct product : products) {
                    final File file = getFile(product.getGifUrl());
                    if (!file.isFile() || !file.exists()) {
                        next = product;
                        // 如果已经存在这个任务，下载中或下载完成
                        BaseTask task = TaskManager.getInstance().getTask(product.getGifUrl());
                        if (task == null || task.isStopped()) {
                            break;
                        }
                    }
                }
                if (next != null) {
                    final String url = next.getGifUrl();
                    final File file = getFile(url);
                    DownloadTask.DownloadParams params = new DownloadTask.DownloadParams(url, file.getAbsolutePath());
                    downloadTask = new DownloadTask(url, params);
                    downloadTask.setCallback(new TaskCallback<String>() {
                        @Override
                        public void onCancelled() {
                            super.onCancelled();
                            downloadTask = null;
                            notifyFailed(url);
                        }

                        @Override
                        public void onProgress(int progress, int total) {
                            super.onProgress(progress, total);
                        }

                        @Override
                        public void onError(Exception ex) {
                            super.onError(ex);
                            downloadTask = null;
                            notifyFailed(url);
                        }

                        @Override
                        public void onSuccess(@NonNull String result) {
                            super.onSuccess(result);
                            // The field is cleared before rescheduling so the next downloadNext
                            // sees the chain idle; only success continues the chain, while errors
                            // and cancels leave it stopped until the next scheduleDownload.
                            downloadTask = null;
                            notifyReady(url, result);
                            scheduleDownload();
                        }
                    });
                    TaskManager.getInstance().executeWithPriority(downloadTask);
                } else {
                    // No missing file was found, so later scheduleDownload calls do nothing until
                    // a server load resets the flag.
                    allDownloaded = true;
                }
            }
        }
    }


    /**
     * UpdateListeners are called before DownloadCallbacks; an object registered in both lists is
     * called twice.
     */
    private void notifyReady(String url, String path) {
        for (UpdateListener listener : listeners) {
            listener.onSuccess(url, path);
        }
        for (DownloadCallback callback : callbacks) {
            callback.onSuccess(url, path);
        }
    }

    private void notifyFailed(String url) {
        for (UpdateListener listener : listeners) {
            listener.onFailed(url);
        }
        for (DownloadCallback callback : callbacks) {
            callback.onFailed(url);
        }
    }

    /**
     * Only UpdateListeners get this event.
     */
    private void notifyProductsChanged() {
        for (UpdateListener listener : listeners) {
            listener.onProductsChanged();
        }
    }

    /**
     * 获取本地的用于缓存的包信息文件。
     *
     * @return 返回包信息文件。
     */
    @NonNull
    private File getPackageInfoFile() {
        File giftDir = CacheManager.getGiftDir(App.context);
        // The user id is part of the file name, so each account keeps its own cached product list.
        return new File(giftDir, "package_info" + UserConfig.getUid());
    }

    /**
     * Extends DownloadCallback, so one listener also receives every download result.
     */
    public interface UpdateListener extends DownloadCallback {
        void onProductsChanged();
    }

    public interface DownloadCallback {
        void onSuccess(String url, String path);

        void onFailed(String url);
    }
}
