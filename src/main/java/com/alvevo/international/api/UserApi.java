/*
 * Account-level calls to the app backend: settings, account deletion, feedback, update tips,
 * invitation codes, question guides and emoticon package sync. Like the other API classes, each
 * public method returns an unstarted ApiTask whose doRequest posts, applies the result and parses
 * data only on success. fetchEmojiPackages chains further work: it hands the server's package list
 * to syncEmoticons. That method deletes local packages, starts one fetchEmoticonPackage task per
 * new or changed package, and writes the list to a cache file. getSettings stores what it parses
 * in SettingsManager.
 */
package com.alvevo.international.api;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alvevo.international.App;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.BaseApi;
import com.alvevo.international.api.callback.RequestOptions;
import com.alvevo.international.component.update.VersionInfoBean;
import com.alvevo.international.data.account.CacheManager;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.global.SettingsManager;
import com.alvevo.international.model.bean.QuestionGuideBean;
import com.alvevo.international.model.bean.SettingConfigBean;
import com.alvevo.international.model.bean.common.NameValuePair;
import com.alvevo.international.model.bean.emoji.EmoticonPackage;
import com.alvevo.international.model.bean.emoji.EmoticonUpdate;
import com.alvevo.international.net.http.HttpResult;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.widget.emoticon.EmoticonPackageCache;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public class UserApi extends BaseApi {

    public UserApi(Context context) {
        super(context);
    }

    /**
     * 删除服务端已不存在的本地表情包，下载新增或版本变化的表情包
     */
    private void syncEmoticons(ArrayList<EmoticonUpdate> updates) {
        // A null list does nothing, not even the cache write. Local packages are deleted when
        // their name is missing from the server list, while a download is started for each server
        // entry with no local package of the same name and version. Example: local a v1 and b v2,
        // server a v2 and c v1. This deletes b and fetches both a, because its version differs,
        // and c; a itself is not deleted beforehand.
        if (updates != null) {
            // A copy: deletePackage removes from the cache's own list while this loop walks it.
            List<EmoticonPackage> originPkgs = new ArrayList<>(EmoticonPackageCache.getInstance().getPackages(false));
            for (EmoticonPackage originPkg : originPkgs) {
                boolean localExistPkgIsNeedToBeDeleted = true;
                for (EmoticonUpdate newPkg : updates) {
                    if (newPkg.getName().equals(originPkg.getName())) {
                        localExistPkgIsNeedToBeDeleted = false;
                        break;
                    }
                }
                if (localExistPkgIsNeedToBeDeleted) {
                    EmoticonPackageCache.getInstance().deletePackage(originPkg.getName());
                }
            }
            // The version check runs against the snapshot taken before the deletions. Only
            // packages whose names are absent from updates were deleted, so none of them can match
            // here.
            for (EmoticonUpdate newPkg : updates) {
                boolean isExistAndIsSameVersion = false;
                for (EmoticonPackage originPkg : originPkgs) {
                    boolean equalName = originPkg.getName().equals(newPkg.getName());
                    if (equalName && originPkg.getVersion() == newPkg.getVersion()) {
                        isExistAndIsSameVersion = true;
                        break;
                    }
                }
                if (isExistAndIsSameVersion) {
                    continue;
                }

                ApiTask getEmoticonPackageTask = fetchEmoticonPackage(newPkg.getName());
                // Each fetch task is started and not awaited. The package_info file is therefore
                // written right after the starts, whether or not any download later succeeds.
                getEmoticonPackageTask.start();
            }
            CacheManager.writeSerializable(updates, new File(CacheManager.getEmoticonDir(App.instance).getAbsolutePath(),
                    "package_info"));
        }
    }

    /**
     * The request is made without needing login, but the package is handed to
     * EmoticonPackageCache.downloadPackage only if UserConfig.isLoggedIn() holds when the reply is
     * handled. A null parse result is skipped.
     */
    private ApiTask fetchEmoticonPackage(String name) {
        ApiTask task = new ApiTask(context, RequestOptions.create().setNeedLogin(false).setShowLoading(false)) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> pairs) {
                pairs.add(new NameValuePair("name", name));
                // The local HttpResult is named result, so the task's ApiResult has to be reached
                // as this.result in the lines below.
                HttpResult result = createHttpClient(context).post(buildUrl("emoji/getEmojiPackage"), pairs);
                applyResult(this.result, result);
                if (this.result.isSuccess()) {
                    JSONObject jResult = result.getData();
                    if (jResult.has("emojiPackage") && UserConfig.isLoggedIn()) {
                        JSONObject jEmoticon = jResult.optJSONObject("emojiPackage");
                        EmoticonPackage emoticonPkg = JSON.parseObject(jEmoticon.toString(), EmoticonPackage.class);
                        if (emoticonPkg != null) {
                            EmoticonPackageCache.getInstance().downloadPackage(emoticonPkg);
                        }
                    }
                }
                return this.result;
            }
        };
        return task;
    }

    /**
     * 问题来源及聊天推荐问题列表
     */
    public ApiTask getQuestionGuideList(final int type, final long timestamp) {
        // The page size is fixed at 20, and type and timestamp are passed through unchanged. The
        // cast of the fastjson list to ArrayList relies on JSON.parseArray returning that class.
        ApiTask task = new ApiTask(context, RequestOptions.create().setShowLoading(false)) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> pairs) {
                pairs.add(new NameValuePair("type", type));
                pairs.add(new NameValuePair("timestamp", timestamp));
                pairs.add(new NameValuePair("size", 20));

                HttpResult httpResult = createHttpClient(context).post(buildUrl("questionGuide/getQuestionGuideList"),
                        pairs);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject jResult = httpResult.getData();
                    if (jResult.has("list")) {
                        JSONArray jArr = jResult.optJSONArray("list");
                        // "list" can be present with a JSON null value, and then optJSONArray
                        // returns null. The task returns early as a success with nothing stored
                        // under "list".
                        if (jArr == null) {
                            return result;
                        }
                        List<QuestionGuideBean> list = JSON.parseArray(jArr.toString(), QuestionGuideBean.class);
                        result.putParcelableArrayList("list", (ArrayList<QuestionGuideBean>) list);
                    }
                }
                return result;
            }
        };
        return task;
    }

    /**
     * 更新用户设置
     */
    public ApiTask updateSettings(final SettingConfigBean settingConfig, boolean showLoading) {
        // Sends the four notification flags and the extend object as its toString text, so
        // getExtend() must not return null. Only the result code comes back; local settings are
        // not touched here, and getSettings is the call that writes SettingsManager.
        ApiTask task = new ApiTask(context, RequestOptions.create().setShowLoading(showLoading)) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> pairs) {
                pairs.add(new NameValuePair("enableChatNotify", settingConfig.isEnableChatNotify()));
                pairs.add(new NameValuePair("enableHeartNotify", settingConfig.isEnableHeartNotify()));
                pairs.add(new NameValuePair("enableSystemNotify", settingConfig.isEnableSystemNotify()));
                pairs.add(new NameValuePair("enableNotifyPreview", settingConfig.isEnableNotifyPreview()));
                pairs.add(new NameValuePair("extend", settingConfig.getExtend().toString()));

                HttpResult httpResult = createHttpClient(context).post(buildUrl("user/updateSettings"), pairs);
                applyResult(result, httpResult);
                return result;
            }
        };
        return task;
    }

    /**
     * 注销账号
     */
    public ApiTask destroyAccount(final String reason) {
        // Uses the single-argument ApiTask constructor, so the default request options apply. The
        // given reason is posted unchanged.
        ApiTask task = new ApiTask(context) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> pairs) {
                pairs.add(new NameValuePair("reason", reason));

                HttpResult httpResult = createHttpClient(context).post(buildUrl("user/destroyAccount"), pairs);
                applyResult(result, httpResult);
                return result;
            }
        };
        return task;
    }

    /**
     * 意见反馈
     */
    public ApiTask feedback(final String content, final String phone, final String email) {
        ApiTask task = new ApiTask(context, RequestOptions.create().setNeedLogin(false)) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> pairs) {
                // The user's text is suffixed with " >>> " and DensityUtils.getAppInfo, so "Crash
                // on login" is sent as "Crash on login >>> " followed by that info. The request
                // does not require login.
                pairs.add(new NameValuePair("content", content + " >>> " + DensityUtils.getAppInfo(context)));
                pairs.add(new NameValuePair("phone", phone));
                pairs.add(new NameValuePair("email", email));

                HttpResult httpResult = createHttpClient(context).post(buildUrl("user/feedback"), pairs);
                applyResult(result, httpResult);
                return result;
            }
        };
        return task;
    }

    /**
     * 获取android最新版本提示
     */
    public ApiTask getUpdateTip(boolean showLoading) {
        ApiTask task = new ApiTask(context, RequestOptions.create().setNeedLogin(false).setShowLoading(showLoading)) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> pairs) {
                HttpResult httpResult = createHttpClient(context).post(buildUrl("appVersion/getAndroidUpdateTip"),
                        pairs);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject jResult = httpResult.getData();
                    // "versionInfo" is put only when the reply includes it, so a successful result
                    // may carry no update tip.
                    if (jResult.has("versionInfo")) {
                        JSONObject jObj = jResult.optJSONObject("versionInfo");
                        result.putParcelable("versionInfo",
                                JSON.parseObject(jObj.toString(), VersionInfoBean.class));
                    }
                }
                return result;
            }
        };
        return task;
    }

    /**
     * 设置邀请记录
     */
    public ApiTask setInvitationRecord(final String code) {
        ApiTask task = new ApiTask(context) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> pairs) {
                pairs.add(new NameValuePair("code", code));

                // The path ends in ".json", unlike the other paths in this class, and is passed to
                // buildUrl as written.
                HttpResult httpResult = createHttpClient(context).post(
                        buildUrl("matchmaker/setInvitationRecord.json"), pairs);
                applyResult(result, httpResult);
                return result;
            }
        };
        return task;
    }

    /**
     * 获取表情包名字列表并同步本地表情包
     */
    public ApiTask fetchEmojiPackages(boolean showLoading) {
        ApiTask task = new ApiTask(context, RequestOptions.create().setNeedLogin(false).setShowLoading(showLoading)) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> pairs) {
                HttpResult httpResult = createHttpClient(context).post(buildUrl("emoji/getEmojiPackageNames"), pairs);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject jResult = httpResult.getData();
                    // Sync runs only when the reply lists "emojiPackages" and a user is logged in.
                    // It runs inside this doRequest, so local deletions and the package_info write
                    // finish before this task returns. The downloads happen in the separate tasks
                    // that syncEmoticons starts.
                    if (jResult.has("emojiPackages") && UserConfig.isLoggedIn()) {
                        JSONArray jEmoticons = jResult.optJSONArray("emojiPackages");
                        ArrayList<EmoticonUpdate> updates =
                                (ArrayList<EmoticonUpdate>) JSON.parseArray(jEmoticons.toString(),
                                EmoticonUpdate.class);
                        syncEmoticons(updates);
                    }
                }
                return result;
            }
        };
        return task;
    }

    /**
     * 获取用户设置
     */
    public ApiTask getSettings(boolean showLoading) {
        // On success "clientSettings" must be present, since optJSONObject returns null and
        // toString would then throw. The parsed bean replaces the whole config in SettingsManager.
        ApiTask task = new ApiTask(context, RequestOptions.create().setShowLoading(showLoading)) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> pairs) {
                HttpResult httpResult = createHttpClient(context).post(buildUrl("user/getSettings"), pairs);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject jObj = httpResult.getData().optJSONObject("clientSettings");
                    SettingConfigBean settings = JSON.parseObject(jObj.toString(), SettingConfigBean.class);
                    SettingsManager.setConfig(settings);
                }
                return result;
            }
        };
        return task;
    }

}
