/*
 * Keeps an in-memory list of the emoticon packages whose files are all on disk, and downloads,
 * deletes and turns those packages into panel and display data. getPackages rebuilds the list by
 * reading each package directory's serialized "info" record, keeping a package only if every emoji
 * file and the logo exist. getCategories and getImageDisplayParam read the cached list.
 * downloadPackage writes "info" only after its task succeeds, then rebuilds the list. getPackages
 * is synchronized, but deletePackage and the readers use the shared list without that lock.
 */
package com.alvevo.international.widget.emoticon;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.alvevo.international.App;
import com.alvevo.international.data.account.CacheManager;
import com.alvevo.international.model.bean.emoji.EmoticonPackage;
import com.alvevo.international.model.bean.emoji.EmoticonUpdate;
import com.alvevo.international.util.common.Md5Utils;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.util.task.DownloadUnzipFactory;
import com.alvevo.international.util.task.core.BaseTask;
import com.alvevo.international.util.task.core.TaskCallback;
import com.alvevo.international.util.task.core.TaskManager;
import com.alvevo.international.widget.emoticon.model.EmoticonBean;
import com.alvevo.international.widget.emoticon.model.EmoticonCategoryBean;
import com.alvevo.international.widget.emoticon.model.ImageDisplayParam;
import com.alvevo.international.widget.emoticon.model.LargeEmoticonBean;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EmoticonPackageCache {
    public static EmoticonPackageCache instance;
    //缓存拿过的包
    List<EmoticonPackage> packages;

    /**
     * The second null check inside the lock stops two threads that pass the first check together
     * from creating two instances.
     */
    public static EmoticonPackageCache getInstance() {
        if (instance == null) {
            synchronized (ThreadUtils.class) {
                if (instance == null) {
                    instance = new EmoticonPackageCache();
                }
            }
        }
        return instance;
    }

    /**
     * Ready means a non-null emoji list, a file in dir for every URL, and a "logo.ic" file; an
     * empty list therefore needs only the logo.
     */
    private boolean isPackageReady(File dir, EmoticonPackage pkg) {
        List<String> cacheUrls = pkg.getEmojis();
        if (cacheUrls == null) {
            return false;
        }
        String dirPath = dir.getAbsolutePath();
        for (String url : cacheUrls) {
            File targetFile = new File(dirPath, getEmojiFileName(url));
            if (!targetFile.exists()) {
                return false;
            }
        }
        //检查logo
        return new File(dirPath, "logo.ic").exists();
    }

    /**
     * The name depends only on the URL's path, so URLs that differ only in host or query string
     * map to the same file.
     */
    private String getEmojiFileName(String url) {
        return Md5Utils.stringMd5(Uri.parse(url).getPath(), 16);
    }

    /**
     * With useCache true and a list already built, this returns that same list object; otherwise
     * it rescans the disk and replaces the field.
     */
    public synchronized List<EmoticonPackage> getPackages(boolean useCache) {
        if (!useCache || packages == null) {
            String root = CacheManager.getEmoticonDir(App.context).getAbsolutePath();
            List<EmoticonPackage> temp = new ArrayList<>();
            File[] allPackages = null;
            // If "package_info" can be read, it names the candidate directories and sets their
            // order. Otherwise each entry of the emoticon directory whose name lacks "temp" is
            // tried, which keeps the download staging directory out.
            ArrayList<EmoticonUpdate> updates = (ArrayList<EmoticonUpdate>) CacheManager.readSerializable(new File(root, "package_info"));
            if (updates != null && updates.size() >= 0) {
                allPackages = new File[updates.size()];
                for (int i = 0; i < updates.size(); i++) {
                    allPackages[i] = new File(root, updates.get(i).getName());
                }
            } else {
                allPackages = CacheManager.getEmoticonDir(App.context).listFiles((dir, name) -> !name.contains("temp") && dir.isDirectory());
            }

            if (allPackages != null) {
                for (File candidate : allPackages) {
                    //资源完整的包
                    Serializable serializable = CacheManager.readSerializable(new File(candidate.getAbsolutePath(), "info"));
                    // A null result or a record of another type skips the candidate without error.
                    if (serializable != null && serializable instanceof EmoticonPackage) {
                        EmoticonPackage pkg = (EmoticonPackage) serializable;
                        if (isPackageReady(candidate, pkg)) {
                            temp.add(pkg);
                        }
                    }
                }
            }
            packages = temp;
        }

        return packages;
    }

    public void downloadPackage(final EmoticonPackage emoticonPackage) {
        // These calls also create the package directory and the shared "temp" directory if they
        // are absent; the zip is staged as temp/<name>.zip.
        final File packageDir = getPackageDir(emoticonPackage.getName());
        String url = emoticonPackage.getZipUrl();
        File zipFile = new File(getPackageDir("temp").getAbsolutePath(), emoticonPackage.getName() + ".zip");
        final BaseTask downLoadTask = TaskManager.getInstance().getTask(url);
        // Tasks are looked up by zip URL, so a repeat call while that download is active starts
        // nothing new; a stopped task is replaced.
        if (downLoadTask == null || downLoadTask.isStopped()) {
            BaseTask downloadUnzipTask = DownloadUnzipFactory.create(url, url, zipFile.getAbsolutePath(), packageDir.getAbsolutePath(), emoticonPackage.getZipMd5(), new TaskCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    super.onSuccess(aVoid);
                    CacheManager.writeSerializable(emoticonPackage, new File(packageDir.getAbsolutePath(), "info"));
                    //刷新内存缓存
                    getPackages(false);
                }
            });
            TaskManager.getInstance().executeWithPriority(downloadUnzipTask);
        }
    }

    public boolean deletePackage(String pkgName) {
        boolean success = false;
        // Returns false without deleting anything if the list was never loaded. After a delete,
        // only the first entry with that name is removed, and the break stops iteration over the
        // changed list.
        if (pkgName != null && packages != null) {
            success = CacheManager.deleteRecursively(getPackageDir(pkgName), null);
            if (success) {
                for (EmoticonPackage pkg : packages) {
                    if (pkg.getName().equals(pkgName)) {
                        packages.remove(pkg);
                        break;
                    }
                }
            }
        }

        return success;
    }

    public File getPackageDir(String name) {
        File root = CacheManager.getEmoticonDir(App.context);
        File packageDir = new File(root.getAbsolutePath() + File.separator + name);
        if (!packageDir.exists()) {
            packageDir.mkdirs();
        }
        return packageDir;
    }

    public List<EmoticonCategoryBean> getCategories() {
        List<EmoticonPackage> packages = getPackages(true);
        List<EmoticonCategoryBean> categories = new ArrayList<>();
        for (EmoticonPackage pkg : packages) {
            File pkgDir = getPackageDir(pkg.getName());
            List list = new ArrayList();
            for (String url : pkg.getEmojis()) {
                String fileName = getEmojiFileName(url);
                String filePath = pkgDir.getAbsolutePath() + File.separator + fileName;
                list.add(new LargeEmoticonBean(filePath, url));
            }
            EmoticonCategoryBean categoryBean = new EmoticonCategoryBean(EmoticonBean.LARGE_EMOTICON, list);
            categoryBean.setDisplayScale(pkg.getDisplayScale());
            categoryBean.setPanelScale(pkg.getPanelScale());
            categoryBean.setCategoryIconPath(pkgDir.getAbsolutePath() + File.separator + "logo.ic");
            categories.add(categoryBean);
        }
        return categories;
    }

    /**
     * Starts with the URL itself and scale 0; each package holding the file named for this URL
     * overwrites both, so with two matches the later package in the list wins.
     */
    public ImageDisplayParam getImageDisplayParam(@NonNull String url) {
        ImageDisplayParam imageDisplayParam = new ImageDisplayParam();
        imageDisplayParam.setUri(url);
        String subPath = File.separator + getEmojiFileName(url);
        List<EmoticonPackage> packages = getPackages(true);
        for (EmoticonPackage pkg : packages) {
            String expPath = getPackageDir(pkg.getName()).getAbsolutePath() + subPath;
            File file = new File(expPath);
            if (file.exists()) {
                imageDisplayParam.setUri(expPath);
                imageDisplayParam.setDisplayScale(pkg.getDisplayScale());
            }
        }
        return imageDisplayParam;
    }
}
