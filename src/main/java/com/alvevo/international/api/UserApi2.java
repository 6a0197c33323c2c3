/*
 * Wraps the app's user-related server endpoints as ApiTask factories: each public method captures
 * its arguments, picks RequestOptions, and returns an anonymous ApiTask whose doRequest appends
 * form pairs, posts to a path resolved by buildUrl, and copies the outcome into result through
 * applyResult. On success the JSON body is parsed with fastjson into User, RegStep, PhotoBean,
 * DegreeBean or GiverBean objects and placed in result under fixed keys. Many calls also write the
 * change back into the locally held User or RegStep through UserConfig, keeping that copy in step
 * with the server. Upload flows chain two requests: the file goes to an upload path, then the
 * returned url is bound to the profile.
 */
package com.alvevo.international.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.BaseApi;
import com.alvevo.international.api.callback.RequestOptions;
import com.alvevo.international.business.discovery.ui.RecommendFragment;
import com.alvevo.international.data.account.CacheManager;
import com.alvevo.international.data.account.ObjectCache;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.DegreeBean;
import com.alvevo.international.model.bean.GiverBean;
import com.alvevo.international.model.bean.MateStandardBean;
import com.alvevo.international.model.bean.PhotoBean;
import com.alvevo.international.model.bean.RegStep;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.UserLocation;
import com.alvevo.international.model.bean.common.NameValuePair;
import com.alvevo.international.model.event.UserFilterEvent;
import com.alvevo.international.net.http.HttpResult;
import com.alvevo.international.net.http.ProgressListener;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.analytics.AnalyticsEvents;
import com.alvevo.international.util.common.Md5Utils;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户相关Api
 */
@SuppressLint("StaticFieldLeak")
public class UserApi2 extends BaseApi {

    /**
     * Passes no context to BaseApi, unlike the one-argument form; every task below hands the
     * inherited context field to ApiTask and createHttpClient.
     */
    public UserApi2() {}

    /**
     * The given context becomes the inherited context field used by every task this instance
     * creates.
     */
    public UserApi2(Context context) {
        super(context);
    }

    /**
     * Shared by the four public login methods, which build the prefixed account string and choose
     * type: 1 for a received code, 2 for a password. On success the stored user and registration
     * step are replaced, the matching analytics event fires, and a settings refresh is started.
     */
    private ApiTask login(final String account, final int type, final String authCode){
        // Runs when login() is called, not inside doRequest, so the previous session is cleared as
        // soon as the task is built, whether or not it is started or succeeds.
        UserConfig.logout();
        // setNeedLogin(false) is required here because the session was just cleared above.
        RequestOptions options = RequestOptions.create().setNeedLogin(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                // The device id from DensityUtils is sent with every login attempt.
                params.add(new NameValuePair("deviceId", DensityUtils.getDeviceId(App.context)));
                params.add(new NameValuePair("account", account));
                params.add(new NameValuePair("type", type));
                // Type 1 sends the code exactly as typed; any other type is treated as a password
                // and hashed first.
                if (type == 1) {
                    params.add(new NameValuePair("authCode", authCode));
                } else {
                    // The password is lower-cased before hashing and the digest lower-cased again,
                    // so "Secret" and "secret" yield the same authCode; setPassword prepares its
                    // value the same way, which keeps stored and login values comparable.
                    String password = Md5Utils.stringMd5(authCode.toLowerCase(), 32).toLowerCase();
                    params.add(new NameValuePair("authCode", password));
                }
                String uri = buildUrl("user/login");
                HttpResult httpResult = createHttpClient(context).post(uri, params);
                // applyResult fills result before the check; this method tests
                // httpResult.isSuccess() directly rather than result.isSuccess().
                applyResult(result, httpResult);
                if (httpResult.isSuccess()) {
                    JSONObject jsonObject = httpResult.getJson();
                    // The response must carry both a "user" and a "step" object; setUserFromJson
                    // stores the user and also returns it so it can be put in result.
                    User user = UserConfig.setUserFromJson(jsonObject.optJSONObject("user")
                            .toString());
                    RegStep regStep = JSON.parseObject(jsonObject.optJSONObject("step")
                            .toString(), RegStep.class);
                    UserConfig.setRegStep(regStep);
                    // Callers receive both objects in result, so they can act on them without
                    // reading back through UserConfig.
                    result.put("user", user);
                    result.put("step", regStep);
                    // The same type flag picks the analytics event: 1 is logged as a code login,
                    // anything else as a password login.
                    if (type == 1) {
                        AnalyticsEvents.trackLoginByCode(context);
                    } else {
                        AnalyticsEvents.trackLoginByPassword(context);
                    }
                    // Started only after UserConfig holds the new user, so the follow-up request
                    // runs under the fresh session.
                    refreshUserInfo();
                }
                return result;
            }
        };
    }

    public static String mailAccount(String email) {
        return String.format("mail:%s", email);
    }

    /**
     * Builds the account form for phones, e.g. tel_code "+44" and phone "7700900123" give
     * "tel:(44)7700900123"; bindAccount recognises it by the "tel" prefix.
     */
    public static String telAccount(String tel_code, String phone) {
        String countryCode = tel_code;
        // Only one leading "+" is removed, so "44" and "+44" produce the same account; a null code
        // skips this step and goes to String.format as it is.
        if (countryCode != null && countryCode.startsWith("+")) {
            countryCode = countryCode.substring(1);
        }
        return String.format("tel:(%s)%s", countryCode, phone);
    }

    /**
     * Creates a separate UserApi with the application context and starts its getSettings task at
     * once; login does not wait for it and ignores its result.
     */
    private void refreshUserInfo() {
        new UserApi(App.context).getSettings(false).start();
    }

    /**
     * Asks the server to remove the voice clip, then clears the voice on the cached user and saves
     * it.
     */
    public ApiTask deleteVoice(){
        return new ApiTask(context) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                HttpResult httpResult = createHttpClient(context).post(buildUrl("user/deleteVoice"), params);
                applyResult(result,httpResult);
                if(httpResult.isSuccess()){
                    User user = UserConfig.getUser();
                    if(user != null){
                        user.setVoice(null);
                        UserConfig.setUser(user);
                    }
                    // The "user" entry is the cached user after clearing, or null when none is
                    // cached.
                    result.put("user",user);
                }
                return result;
            }
        };
    }

    /**
     * 推荐列表
     */
    public ApiTask getUserList(final int page, final int size) {
        // Paged recommendation list; page 0 doubles as a refresh that rewrites the cache entry
        // keyed by RecommendFragment.getCacheKey(), while later pages never touch the cache.
        RequestOptions options = RequestOptions.create();
        options.setShowLoading(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("page", page));
                params.add(new NameValuePair("size", size));
                String uri = buildUrl("user/getUserList");
                HttpResult httpResult = createHttpClient(context).post(uri, params);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject jsonObject = httpResult.getJson();
                    if (jsonObject.has("list")) {
                        JSONArray listArray = jsonObject.optJSONArray("list");
                        // The raw JSON text is kept so the same string is both parsed into users
                        // and written to the cache.
                        String json = listArray.toString();
                        List<User> users = JSON.parseArray(json, User.class);
                        result.put("users", DensityUtils.wrapList(users));
                        // Only the first page is cached, so the cache always mirrors the latest
                        // refresh rather than an accumulated scroll.
                        if (page == 0) {
                            // 刷新时，缓存第一页数据
                            ObjectCache.getInstance().putStringAsync(RecommendFragment.getCacheKey(), json);
                        }
                    } else {
                        // A first page without "list" removes the cached entry, so an earlier list
                        // is not shown after the server returns none.
                        if(page == 0){
                            ObjectCache.getInstance().remove(RecommendFragment.getCacheKey());
                        }
                    }
                }
                return result;
            }
        };
    }

    /**
     * 获取心动列表
     *
     * @param type      0:喜欢我的；1:双方喜欢的；2：我喜欢的
     */
    public ApiTask getHeartList(final int type, final long timestamp) {
        // Heart list where type selects the endpoint: 2 is my hearts, 0 is hearts on me, and every
        // other value, 1 included, falls to the mutual list; a fixed size of 20 goes with the
        // given timestamp.
        RequestOptions options = RequestOptions.create().setShowLoading(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("timestamp", timestamp));
                params.add(new NameValuePair("size", 20));
                String uri;
                switch (type) {
                    case 2:
                        uri = buildUrl("user/getMyHeartList");
                        break;
                    case 0:
                        uri = buildUrl("user/getHeartMeList");
                        break;
                    default:
                        uri = buildUrl("user/getBothHeartList");
                        break;
                }
                HttpResult httpResult = createHttpClient(context).post(uri, params);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject jsonObject = httpResult.getJson();
                    if (jsonObject.has("list")) {
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        // optJSONArray gives null when "list" is not an array; the task then
                        // returns success with no "users" entry.
                        if (jsonArray == null) {
                            return result;
                        }
                        List<User> users = new ArrayList<>(jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject json = jsonArray.optJSONObject(i);
                            // For type 0 the other person is in "user", for every other type in
                            // "toUser"; e.g. type 2 reads "toUser".
                            String key = type == 0 ? "user" : "toUser";
                            JSONObject jsonObject1 = json.optJSONObject(key);
                            User user = JSON.parseObject(jsonObject1.toString(), User.class);
                            // Each user's action time is taken from the item's own timestamp, not
                            // from the nested user object.
                            user.setActionTime(json.optLong("timestamp"));
                            // Heart state follows the list: mutual gives 3, mine gives 1, on-me
                            // gives 2; a type such as 5 still reaches the mutual endpoint through
                            // the default case but leaves the state unset.
                            if (type == 1) {
                                user.setHeartState(3);
                            } else if (type == 2) {
                                user.setHeartState(1);
                            } else if (type == 0) {
                                user.setHeartState(2);
                            }
                            users.add(user);
                        }
                        result.put("users", DensityUtils.wrapList(users));
                    }
                }
                return result;
            }
        };
    }

    /**
     * 预览用户列表，结果按cacheKey缓存
     */
    public ApiTask getPreviewList(final int sex, final String cacheKey) {
        // Works without login; the list for the given sex is cached under the caller's key, and
        // the entry is removed when the response has no "list".
        RequestOptions options = RequestOptions.create().setShowLoading(false).setNeedLogin(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("sex", sex));
                String uri = buildUrl("user/getPreviewList");
                HttpResult httpResult = createHttpClient(context).post(uri, params);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject jsonObject = httpResult.getJson();
                    if (jsonObject.has("list")) {
                        JSONArray listArray = jsonObject.optJSONArray("list");
                        String json = listArray.toString();
                        List<User> users = JSON.parseArray(json, User.class);
                        result.put("users", DensityUtils.wrapList(users));
                        // 缓存列表数据
                        ObjectCache.getInstance().putStringAsync(cacheKey, json);
                    } else {
                        ObjectCache.getInstance().remove(cacheKey);
                    }
                }
                return result;
            }
        };
    }

    /**
     * 访客列表
     */
    public ApiTask getVisitorList(final long timestamp) {
        // Visitor list paged like the heart lists with timestamp and a fixed size of 20; each
        // item's visitor is read from "fromUser".
        RequestOptions options = RequestOptions.create().setShowLoading(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("timestamp", timestamp));
                params.add(new NameValuePair("size", 20));
                String uri = buildUrl("user/getVisitorList");
                HttpResult httpResult = createHttpClient(context).post(uri, params);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject jsonObject = httpResult.getJson();
                    if (jsonObject.has("list")) {
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        if (jsonArray == null) {
                            return result;
                        }
                        List<User> users = new ArrayList<>(jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject json = jsonArray.optJSONObject(i);
                            // The item's timestamp becomes the visitor's action time so the list
                            // can show when each visit happened.
                            User user = JSON.parseObject(json.optJSONObject("fromUser").toString(), User.class);
                            user.setActionTime(json.optLong("timestamp"));
                            users.add(user);
                        }
                        result.put("users", DensityUtils.wrapList(users));
                    }
                }
                return result;
            }
        };
    }

    /**
     * 保存择偶标准
     */
    public ApiTask setMateStandard(final MateStandardBean bean){
        // Sends only the set parts of a mate standard, then stores the same bean object in the
        // cached user on success.
        return new ApiTask(context) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                // A range is sent only when both ends are above zero; e.g. minHeight 160 with
                // maxHeight 0 sends neither height.
                if(bean.getMinHeight() > 0 && bean.getMaxHeight() > 0){
                    params.add(new NameValuePair("maxHeight", bean.getMaxHeight()));
                    params.add(new NameValuePair("minHeight", bean.getMinHeight()));
                }
                if(bean.getMinWeight() > 0 && bean.getMaxWeight() > 0){
                    params.add(new NameValuePair("maxWeight", bean.getMaxWeight()));
                    params.add(new NameValuePair("minWeight", bean.getMinWeight()));
                }
                if(bean.getMinAge() > 0 && bean.getMaxAge() > 0){
                    params.add(new NameValuePair("maxAge", bean.getMaxAge()));
                    params.add(new NameValuePair("minAge", bean.getMinAge()));
                }
                // Single-value fields use -1 or below as "not set", so 0 is still sent as a real
                // choice.
                if(bean.getIncome() >= 0){
                    params.add(new NameValuePair("income", bean.getIncome()));
                }
                if(bean.getDegree() >= 0){
                    params.add(new NameValuePair("degree", bean.getDegree()));
                }
                if(bean.getDrink() >= 0){
                    params.add(new NameValuePair("drink", bean.getDrink()));
                }
                if(bean.getSmoke() >= 0){
                    params.add(new NameValuePair("smoke", bean.getSmoke()));
                }
                if(bean.getConstellation() >= 0){
                    params.add(new NameValuePair("constellation", bean.getConstellation()));
                }
                HttpResult httpResult = createHttpClient(context).post(buildUrl("mateStandard/setMateStandard"), params);
                applyResult(result, httpResult);
                // The cached user takes the caller's bean as it is, not a copy returned by the
                // server.
                if(result.isSuccess()){
                    User user = UserConfig.getUser();
                    user.setMateStandard(bean);
                    UserConfig.setUser(user);
                }
                return result;
            }
        };
    }

    /**
     * Registration profile step: every base field is sent without filtering, and on success the
     * server's user and step replace the stored ones.
     */
    public ApiTask setRegisterBaseInfo(final User user) {
        return new ApiTask(context) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("nick", user.getNick()));
                params.add(new NameValuePair("profession", user.getProfession()));
                params.add(new NameValuePair("height", user.getHeight()));
                params.add(new NameValuePair("sex", user.getSex()));
                params.add(new NameValuePair("drink", user.getDrink()));
                params.add(new NameValuePair("smoke", user.getSmoke()));
                params.add(new NameValuePair("pet", user.getPet()));
                params.add(new NameValuePair("bornTime", user.getBornTime()));
                params.add(new NameValuePair("weight", user.getWeight()));
                params.add(new NameValuePair("income", user.getIncome()));
                // Location is sent with dotted "location." keys, unlike setLocation's flat keys,
                // and only when the user has one.
                UserLocation location = user.getLocation();
                if (location != null) {
                    params.add(new NameValuePair("location.country", location.getCountry()));
                    params.add(new NameValuePair("location.province", location.getProvince()));
                    params.add(new NameValuePair("location.city", location.getCity()));
                    params.add(new NameValuePair("location.lng", location.getLng()));
                    params.add(new NameValuePair("location.lat", location.getLat()));
                }
                HttpResult httpResult = createHttpClient(context).post(buildUrl("user/setRegisterUserBaseInfo"), params);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject jsonObject = httpResult.getJson();
                    // The body is null-checked here, so a success without a body leaves the stored
                    // user and step untouched.
                    if (jsonObject != null) {
                        UserConfig.setUserFromJson(jsonObject.optJSONObject("user").toString());
                        UserConfig.setRegStep(JSON.parseObject(jsonObject.optJSONObject("step")
                                .toString(), RegStep.class));
                    }

                }
                return result;
            }
        };
    }

    /**
     * 设置用户所在地
     */
    public ApiTask setLocation(final UserLocation location) {
        // Updates the location without a loading indicator and, on success, stores the passed
        // object on the cached user when one exists.
        RequestOptions options = RequestOptions.create().setShowLoading(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("country", location.getCountry()));
                params.add(new NameValuePair("province", location.getProvince()));
                params.add(new NameValuePair("city", location.getCity()));
                params.add(new NameValuePair("lng", location.getLng()));
                params.add(new NameValuePair("lat", location.getLat()));
                HttpResult httpResult = createHttpClient(context).post(buildUrl("user/setLocation"), params);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    User user = UserConfig.getUser();
                    if (user != null) {
                        user.setLocation(location);
                        UserConfig.setUser(user);
                    }
                }
                return result;
            }
        };
    }

    /**
     * 搜索用户
     */
    public ApiTask searchUsers(final UserFilterEvent filter, final int page, final int size) {
        // Paged search that adds the current user's coordinates when the cached user has a
        // location, then lets the filter add its criteria.
        RequestOptions options = RequestOptions.create();
        options.setShowLoading(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("page", page));
                params.add(new NameValuePair("size", size));
                if(UserConfig.getUser() != null && UserConfig.getUser().getLocation() != null){
                    UserLocation location = UserConfig.getUser().getLocation();
                    params.add(new NameValuePair("lng", location.getLng()));
                    params.add(new NameValuePair("lat", location.getLat()));
                }
                // The filter writes into the same list after page, size and coordinates, so it
                // sees and adds to those pairs.
                filter.setRequestParam(params);
                HttpResult httpResult = createHttpClient(context).post(buildUrl("user/searchUsers"), params);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject jsonObject = httpResult.getJson();
                    // Without "list" the task still succeeds but result carries no "users" entry.
                    if(jsonObject.has("list")){
                        JSONArray listArray = jsonObject.optJSONArray("list");
                        List<User> users = JSON.parseArray(listArray.toString(), User.class);
                        result.put("users", DensityUtils.wrapList(users));
                    }
                }
                return result;
            }
        };
    }

    /**
     * 心动评分
     */
    public ApiTask addFaceScore(final String destUid, final int score) {
        // Submits a score for another user; on success the submitted score, not a server value, is
        // echoed under "score".
        return new ApiTask(context) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("destUid", destUid));
                params.add(new NameValuePair("score", score));
                HttpResult httpResult = createHttpClient(context).post(buildUrl("user/addFaceScore"), params);
                applyResult(result, httpResult);
                // Tracked after the request whatever its outcome, so failed submissions are
                // counted too.
                AnalyticsEvents.trackCommitFaceScore(context);
                if (result.isSuccess()) {
                    result.put("score", score);
                }
                return result;
            }
        };
    }

    /**
     * Two-step voice upload: the file goes to the generic upload path with no progress listener,
     * and the returned url is then bound with user/setVoice.
     */
    public ApiTask uploadVoice(final String voicePath,final long duration){
        return new ApiTask(context) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                NameValuePair file = new NameValuePair("file", voicePath);
                HttpResult httpResult = createHttpClient(context).upload(buildUrl("upload/file"), params, file, null);
                if (httpResult.isSuccess()) {
                    JSONObject jsonObject = httpResult.getJson();
                    String url = jsonObject.optString("url");
                    // A successful upload with no url is reported as code -1 with the upload-error
                    // string and setVoice is not called.
                    if (TextUtils.isEmpty(url)) {
                        result.setCode(-1);
                        result.setMessage(App.getResString(R.string.toast_album_upload_error));
                        return result;
                    }
                    if (!TextUtils.isEmpty(url)) {
                        // The local file is copied to the cache path derived from the url, so that
                        // path already holds the clip without downloading it.
                        File cache = new File(CacheManager.getCachePath(App.context, url));
                        File file1 = new File(voicePath);
                        FileUtils.copyFile(file1,cache);
                    }
                    // The same params list is reused; "voice" is appended after the upload, so the
                    // upload request did not carry it.
                    params.add(new NameValuePair("voice", url));
                    HttpResult result1 = createHttpClient(context).post(buildUrl("user/setVoice"), params);
                    applyResult(result,result1);
                    if (result.isSuccess()) {
                        JSONObject jsonObject1 = result1.getJson();
                        if (jsonObject1 != null) {
                            User user = UserConfig.getUser();
                            JSONObject jsonObject2 = jsonObject1.optJSONObject("user");
                            if(user != null){
                                // The cached voice is replaced only when the response's user has a
                                // non-empty voice; otherwise the old value stays.
                                String voice = jsonObject2.optString("voice");
                                if(!TextUtils.isEmpty(voice)){
                                    user.setVoice(voice);
                                    UserConfig.setUser(user);
                                }
                            }
                        }
                    }
                } else {
                    // Only an upload failure reaches here, so result reflects that error and
                    // setVoice is never called.
                    applyResult(result, httpResult);
                }
                return result;
            }
        };
    }

    /**
     * Sets a password hashed the same way login hashes it; code is sent only when non-empty, and
     * on success the stored RegStep is marked as having a password.
     */
    public ApiTask setPassword(final String password,final String code,final int accountType){
        return new ApiTask(context) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                // Lower-casing before and after the digest matches login's handling, so a later
                // password login with any letter case reproduces this value.
                final String passwordMd5 = Md5Utils.stringMd5(password.toLowerCase(), 32);
                String newPassword = passwordMd5.toLowerCase();
                params.add(new NameValuePair("password", newPassword));
                if (!StringUtils.isEmpty((CharSequence) code)) {
                    params.add(new NameValuePair("code", code));
                }
                params.add(new NameValuePair("accountType", accountType));
                HttpResult httpResult = createHttpClient(context).post(buildUrl("user/setPassword"), params);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    RegStep step = UserConfig.getRegStep();
                    step.setPassword(true);
                    UserConfig.setRegStep(step);
                }
                return result;
            }
        };
    }

    /**
     * 手机号验证码登录
     * @param tel_code 国家码
     * @param code 验证码
     */
    public ApiTask loginByPhoneCode(final String tel_code, final String phone,final String code) {
        // Phone code login: the account becomes "tel:(code)phone" and login runs with type 1.
        final String account = telAccount(tel_code, phone);
        return login(account,1,code);
    }

    /**
     * 上传手势图片
     */
    public ApiTask uploadGesture(final String imgPath, final String className, final boolean isCanLoad, final ProgressListener listener) {
        // Uploads a gesture image with a class name and forwards the progress listener; the task
        // cannot be cancelled and the loading indicator follows isCanLoad.
        RequestOptions options = RequestOptions.create().setCancelable(false).setShowLoading(isCanLoad);
        return new ApiTask(context,options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                NameValuePair file = new NameValuePair("file", imgPath);
                params.add(new NameValuePair("classname", className));
                HttpResult httpResult = createHttpClient(context).upload(buildUrl("upload/uploadGesture"), params, file,listener);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject jsonObject = httpResult.getJson();
                    if (jsonObject != null) {
                        // Only the url is returned; nothing is stored locally.
                        result.put("url", jsonObject.optString("url"));
                    }
                }
                return result;
            }
        };
    }

    /**
     * 获取个人中心
     */
    public ApiTask getPersonalCenter(final String beUid, final boolean isShowLoading) {
        // Loads any user's profile by beUid and returns the parsed User under "user" without
        // storing it, unlike getSelfPersonalCenter.
        RequestOptions options = RequestOptions.create().setShowLoading(isShowLoading);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("beUid", beUid));
                HttpResult httpResult = createHttpClient(context).post(buildUrl("user/getPersonalCenter"), params);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject jsonObject = httpResult.getJson();
                    String json = jsonObject.optJSONObject("user").toString();
                    User entity = JSON.parseObject(json, User.class);
                    result.put("user", entity);
                }
                return result;
            }
        };
    }

    /**
     * 上传头像
     *
     * @param imgPath 图片的本地路径
     */
    public ApiTask uploadAvatar(final String imgPath, final boolean isCanLoad, final ProgressListener listener) {
        // Uploads an avatar and only returns its url; it does not bind it to the profile, unlike
        // uploadPersonalAvatar.
        RequestOptions options = RequestOptions.create().setCancelable(false).setShowLoading(isCanLoad);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                NameValuePair file = new NameValuePair("file", imgPath);
                HttpResult httpResult = createHttpClient(context).upload(buildUrl("upload/uploadAvatar"), params, file, listener);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject jsonObject = httpResult.getJson();
                    if (jsonObject != null) {
                        result.put("url", jsonObject.optString("url"));
                    }
                }
                return result;
            }
        };
    }

    /**
     * 心动
     */
    public ApiTask addHeart(final String uid, final boolean isAdd, final boolean isCanLoad) {
        // The analytics event fires when the task is built, before any request; the 400 ms timeout
        // keeps this toggle short.
        AnalyticsEvents.trackHeart(App.context, isAdd);
        RequestOptions options = RequestOptions.create().setShowLoading(isCanLoad).setTimeoutMillis(400L);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("beUid", uid));
                // isAdd picks the path: true adds a heart, false cancels it, both keyed by beUid.
                HttpResult httpResult = createHttpClient(context).post(buildUrl(isAdd ? "user/addHeart" : "user/cancelHeart"), params);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject jsonObject = httpResult.getJson();
                    // optInt gives 0 when the response lacks heartState.
                    result.put("heartState", jsonObject.optInt("heartState"));
                }
                return result;
            }
        };
    }

    /**
     * Same endpoint as getPersonalCenter but with the uid read from UserConfig when the request
     * runs, and the response stored as the current user.
     */
    public ApiTask getSelfPersonalCenter(boolean isCanLoad) {
        RequestOptions options = RequestOptions.create().setShowLoading(isCanLoad);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("beUid", UserConfig.getUid()));
                HttpResult httpResult = createHttpClient(context).post(buildUrl("user/getPersonalCenter"), params);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    UserConfig.setUserFromJson(httpResult.getJson()
                            .optJSONObject("user").toString());
                }
                return result;
            }
        };
    }

    /**
     * Deletes the cached user's degree on the server, or skips the request when none is cached.
     */
    public ApiTask deleteDegree(){
        return new ApiTask(context) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                DegreeBean degreeBean = UserConfig.getUser().getDegree();
                if(degreeBean != null){
                    params.add(new NameValuePair("id",degreeBean.getId()));
                    HttpResult result1 = createHttpClient(context).post(buildUrl("degree/deleteDegree"), params);
                    applyResult(result,result1);
                } else{
                    // With no degree, code 200 is set without any request, then the same success
                    // check runs as for a real delete.
                    result.setCode(200);
                }
                if(result.isSuccess()){
                    // The local degree is cleared only after that success check.
                    User user = UserConfig.getUser();
                    user.setDegree(null);
                    UserConfig.setUser(user);
                }
                return result;
            }
        };
    }

    /**
     * 获取黑名单列表
     */
    public ApiTask getBlacklist(final long timestamp){
        // Blacklist page keyed by timestamp with a fixed size of 20; each entry's user is read
        // from "blackUser".
        RequestOptions options = RequestOptions.create().setShowLoading(false);
        return new ApiTask(context,options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("timestamp",timestamp));
                params.add(new NameValuePair("size",20));
                HttpResult result1 = createHttpClient(context).post(buildUrl("user/getBlacklist"), params);
                applyResult(result,result1);
                if(result.isSuccess()){
                    JSONObject jsonObject = result1.getJson();
                    if(jsonObject.has("list")){
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        if(jsonArray != null){
                            List<User> users = new ArrayList<>(jsonArray.length());
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject object = jsonArray.optJSONObject(i);
                                User user = JSON.parseObject(object.optJSONObject("blackUser").toString(),User.class);
                                // The entry's timestamp becomes the action time, as in the heart
                                // and visitor lists.
                                user.setActionTime(object.optLong("timestamp"));
                                users.add(user);
                            }
                            result.put("users",DensityUtils.wrapList(users));
                        }
                    }
                }
                return result;
            }
        };
    }

    /**
     * 更新用户个人中心信息
     */
    public ApiTask setPersonalCenterInfo(final User user){
        // Partial profile update: each field is sent only when set, and on success the stored user
        // is replaced by the server's full user.
        return new ApiTask(context) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                // Strings count as set when non-empty, height when above zero, and the numeric
                // fields that follow when zero or above.
                if (!TextUtils.isEmpty(user.getNick())) {
                    params.add(new NameValuePair("nick", user.getNick()));
                }
                if (!TextUtils.isEmpty(user.getImgUrl())) {
                    params.add(new NameValuePair("imgUrl", user.getImgUrl()));
                }
                if (user.getHeight() > 0) {
                    params.add(new NameValuePair("height", user.getHeight()));
                }
                if (user.getMarriage() >= 0) {
                    params.add(new NameValuePair("marriage", user.getMarriage()));
                }
                // hasChild goes only with a marriage value above zero; marriage 0 sends marriage
                // alone.
                if(user.getMarriage() > 0){
                    params.add(new NameValuePair("hasChild", user.getHasChild()));
                }
                if (user.getIncome() >= 0) {
                    params.add(new NameValuePair("income", user.getIncome()));
                }
                if (user.getWeight() >= 0) {
                    params.add(new NameValuePair("weight", user.getWeight()));
                }
                if (user.getConstellation() >= 0) {
                    params.add(new NameValuePair("constellation", user.getConstellation()));
                }
                if (user.getExpectMarryTime() >= 0) {
                    params.add(new NameValuePair("expectMarryTime", user.getExpectMarryTime()));
                }
                if (user.getDrink() >= 0) {
                    params.add(new NameValuePair("drink", user.getDrink()));
                }
                if (user.getSmoke() >= 0) {
                    params.add(new NameValuePair("smoke", user.getSmoke()));
                }
                if (user.getFaith() >= 0) {
                    params.add(new NameValuePair("faith", user.getFaith()));
                }
                if (user.getPet() >= 0) {
                    params.add(new NameValuePair("pet", user.getPet()));
                }
                if (StringUtils.isNotEmpty((CharSequence) user.getProfession())) {
                    params.add(new NameValuePair("profession", user.getProfession()));
                }
                if (user.getIndustry() >= 0) {
                    params.add(new NameValuePair("industry", user.getIndustry()));
                }
                if (user.getSingleChild() >= 0) {
                    params.add(new NameValuePair("singleChild", user.getSingleChild()));
                }
                if (user.getBirthPlace() >= 0) {
                    params.add(new NameValuePair("birthPlace", user.getBirthPlace()));
                }
                if (user.getAddress() >= 0) {
                    params.add(new NameValuePair("address", user.getAddress()));
                }
                HttpResult httpResult = createHttpClient(context).post(buildUrl("user/setPersonalCenterUserInfo"), params);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject jsobj = httpResult.getJson()
                            .optJSONObject("user");
                    String userJson = jsobj.toString();
                    // The whole cached user is replaced by the parsed response, so fields the
                    // server returns overwrite any local edits.
                    UserConfig.setUser(JSON.parseObject(userJson, User.class));
                }
                return result;
            }
        };
    }

    /**
     * Prefixes the address with "mail:" and sends a code through sendAuthCode.
     */
    public ApiTask sendEmailCode(final String mail){
        final String account = mailAccount(mail);
        return sendAuthCode(account);
    }

    /**
     * Adds or updates the user's degree depending on whether the cached user already has one.
     */
    public ApiTask saveDegree(final String school,final int degree){
        return new ApiTask(context) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                DegreeBean degreeBean = UserConfig.getUser().getDegree();
                String url;
                params.add(new NameValuePair("school",school));
                params.add(new NameValuePair("degree",degree));
                // A cached degree sends its id and uses the update path; without one the add path
                // is used and no id is sent.
                if(degreeBean != null){
                    params.add(new NameValuePair("id",degreeBean.getId()));
                    url = "degree/updateDegree";
                }else{
                    url = "degree/addDegree";
                }
                HttpResult result1 = createHttpClient(context).post(buildUrl(url), params);
                applyResult(result,result1);
                if(result.isSuccess()){
                    // The degree returned by the server, including any new id, is stored so the
                    // next call takes the update path.
                    DegreeBean bean = JSON.parseObject(result1.getJson().optJSONObject("degree").toString(),DegreeBean.class);
                    User user = UserConfig.getUser();
                    user.setDegree(bean);
                    UserConfig.setUser(user);
                }
                return result;
            }
        };
    }

    /**
     * 献花用户列表
     */
    public ApiTask getGiftGivers(final String giftId,final long timestamp){
        // Lists a gift's givers, paged by timestamp with a fixed size of 20.
        RequestOptions options = RequestOptions.create().setShowLoading(false);
        return new ApiTask(context,options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("timestamp",timestamp));
                params.add(new NameValuePair("size",20));
                params.add(new NameValuePair("giftId",giftId));
                HttpResult result1 = createHttpClient(context).post(buildUrl("gift/getGiftGivers"), params);
                applyResult(result,result1);
                if(result.isSuccess()){
                    JSONObject jsonObject = result1.getJson();
                    // Givers come under "givers", not "list", and are returned in result under the
                    // same key.
                    if (jsonObject.has("givers")) {
                        JSONArray jsonArray = jsonObject.optJSONArray("givers");
                        List<GiverBean> giverBeenList = JSON.parseArray(jsonArray.toString(),GiverBean.class);
                        result.put("givers",DensityUtils.wrapList(giverBeenList));
                    }
                }
                return result;
            }
        };
    }

    /**
     * Prefixes the phone into "tel:(code)phone" form and sends a code through sendAuthCode.
     */
    public ApiTask sendPhoneCode(final String tel_code, final String phone){
        final String account = telAccount(tel_code, phone);
        return sendAuthCode(account);
    }

    /**
     * 手机号密码登陆
     * @param tel_code 国家码
     */
    public ApiTask loginByPhonePassword(final String tel_code, final String phone, final String password) {
        // Phone password login: same account form as the code login, with type 2 so the password
        // is hashed.
        final String account = telAccount(tel_code, phone);
        return login(account,2,password);
    }

    /**
     * Two-step profile avatar: upload with progress, then bind the url with
     * user/setPersonalCenterAvatar and store the returned user.
     */
    public ApiTask uploadPersonalAvatar(final String imgPath,final boolean isShowLoading,final ProgressListener listener){
        RequestOptions options = RequestOptions.create().setShowLoading(isShowLoading);
        return new ApiTask(context,options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                NameValuePair file = new NameValuePair("file", imgPath);
                HttpResult httpResult = createHttpClient(context).upload(buildUrl("upload/uploadAvatar"), params, file, listener);
                if (httpResult.isSuccess()) {
                    JSONObject jsonObject = httpResult.getJson();
                    String url = jsonObject.optString("url");
                    // A successful upload without a url is reported as code -1 with the
                    // upload-error string and nothing is bound.
                    if (TextUtils.isEmpty(url)) {
                        result.setCode(-1);
                        result.setMessage(App.getResString(R.string.toast_album_upload_error));
                        return result;
                    }
                    // The local image is stored in the file cache under the new url before
                    // binding.
                    FileUtils.putCacheFile(context, url, new File(imgPath), true);
                    params.add(new NameValuePair("imgUrl", url));
                    HttpResult result1 = createHttpClient(context).post(buildUrl("user/setPersonalCenterAvatar"), params);
                    applyResult(result,result1);
                    if (result.isSuccess()) {
                        JSONObject jsonObject1 = result1.getJson();
                        if (jsonObject1 != null) {
                            UserConfig.setUserFromJson(jsonObject1.optJSONObject("user").toString());
                            // The portrait-upload event is logged only when the bind response has
                            // a body.
                            AnalyticsEvents.trackPortraitUpload(context, true);
                        }
                    }
                } else {
                    // Upload failures land here and the bind request is skipped.
                    applyResult(result, httpResult);
                }
                return result;
            }
        };
    }

    /**
     * 获取用户注册步骤
     */
    public ApiTask getUserStep(final boolean isShowLoading){
        // Fetches the registration step, stores it in UserConfig and returns it under "step".
        RequestOptions options = RequestOptions.create().setShowLoading(isShowLoading);
        return new ApiTask(context,options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                final String uri = buildUrl("user/getUserStep");
                HttpResult httpResult = createHttpClient(context).post(uri,params);
                applyResult(result,httpResult);
                if(httpResult.isSuccess()){
                    RegStep regStep = JSON.parseObject(httpResult.getJson().optJSONObject("step").toString(),RegStep.class);
                    UserConfig.setRegStep(regStep);
                    result.put("step",regStep);
                }
                return result;
            }
        };
    }

    /**
     * Requests a code for an already prefixed account without login; result carries only the
     * status.
     */
    public ApiTask sendAuthCode(final String account){
        RequestOptions options = RequestOptions.create().setNeedLogin(false);
        return new ApiTask(context,options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("account",account));
                HttpResult httpResult = createHttpClient(context).post(buildUrl("sms/sendAuthCode"),params);
                applyResult(result,httpResult);
                return result;
            }
        };
    }

    /**
     * 邮箱验证码登录
     */
    public ApiTask loginByEmailCode(final String mail,final String code) {
        // E-mail code login: the account becomes "mail:address" and login runs with type 1.
        final String account = mailAccount(mail);
        return login(account,1,code);
    }

    /**
     * 上传照片
     */
    public ApiTask uploadPhoto(final String imgPath,boolean isCanLoad,final ProgressListener listener) {
        // Two-step photo add: upload the file, then add its url to the album and replace the
        // cached photo list.
        RequestOptions options = RequestOptions.create().setShowLoading(isCanLoad);
        return new ApiTask(context,options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                NameValuePair file = new NameValuePair("file", imgPath);
                HttpResult httpResult = createHttpClient(context).upload(buildUrl("upload/file"), params, file, listener);
                if (httpResult.isSuccess()) {
                    JSONObject jsonObject = httpResult.getJson();
                    String url = jsonObject.optString("url");
                    // A successful upload without a url is reported as code -1 and addPhoto is not
                    // called.
                    if (TextUtils.isEmpty(url)) {
                        result.setCode(-1);
                        result.setMessage(App.getResString(R.string.toast_album_upload_error));
                        return result;
                    }
                    FileUtils.putCacheFile(context, url, new File(imgPath), true);
                    params.add(new NameValuePair("url", url));
                    HttpResult result1 = createHttpClient(context).post(buildUrl("photo/addPhoto"), params);
                    applyResult(result, result1);
                    if (result.isSuccess()) {
                        JSONObject jsonObject1 = result1.getJson();
                        // The server returns the full "photoList", which replaces the cached list
                        // rather than being merged into it.
                        List<PhotoBean> photoBeans = JSON.parseArray(jsonObject1.optJSONArray("photoList").toString(), PhotoBean.class);
                        User user = UserConfig.getUser();
                        user.setPhotoList(photoBeans);
                        UserConfig.setUser(user);
                    }
                } else {
                    // Upload failures land here and addPhoto is skipped.
                    applyResult(result, httpResult);
                }
                return result;
            }
        };
    }

    /**
     * 删除照片
     */
    public ApiTask deletePhoto(final String url){
        // Removes a photo by url; on success the full "photoList" from the response replaces the
        // cached list.
        return new ApiTask(context) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("url",url));
                HttpResult result1 = createHttpClient(context).post(buildUrl("photo/deletePhoto"),params);
                applyResult(result,result1);
                if(result.isSuccess()){
                    JSONObject jsonObject = result1.getJson();
                    List<PhotoBean> photoBeans = JSON.parseArray(jsonObject.optJSONArray("photoList").toString(),PhotoBean.class);
                    User user = UserConfig.getUser();
                    user.setPhotoList(photoBeans);
                    UserConfig.setUser(user);
                }
                return result;
            }
        };
    }

    /**
     * E-mail password login: "mail:" account form with type 2, so the password is hashed.
     */
    public ApiTask loginByEmailPassword(final String mail,final String password) {
        final String account = mailAccount(mail);
        return login(account, 2, password);
    }

    /**
     * Saves the "to say" text and, on success, copies the same string onto the cached user when
     * one exists.
     */
    public ApiTask setToSay(final String toSay){
        return new ApiTask(context) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("toSay", toSay));
                HttpResult httpResult = createHttpClient(context).post(buildUrl("user/setToSay"), params);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    User user = UserConfig.getUser();
                    if (user != null) {
                        user.setToSay(toSay);
                        UserConfig.setUser(user);
                    }
                }
                return result;
            }
        };
    }

    /**
     * 设置头像，注册流程
     */
    public ApiTask setRegisterAvatar(final String imgUrl,final String gestureImgUrl){
        // Registration avatar: sends both image urls, then stores whatever user and step objects
        // the response contains.
        return new ApiTask(context) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("gestureImgUrl", gestureImgUrl));
                params.add(new NameValuePair("imgUrl", imgUrl));
                HttpResult httpResult = createHttpClient(context).post(buildUrl("user/setRegisterAvatar"), params);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject jsonObject = httpResult.getJson();
                    if (jsonObject != null) {
                        JSONObject userObject = jsonObject.optJSONObject("user");
                        if (userObject != null) {
                            UserConfig.setUserFromJson(userObject.toString());
                        }
                        // A response without "step" marks image auth done on the stored step
                        // instead, so registration can still move on.
                        JSONObject stepObject = jsonObject.optJSONObject("step");
                        if (stepObject != null) {
                            UserConfig.setRegStep(JSON.parseObject(stepObject.toString(), RegStep.class));
                        } else {
                            RegStep regStep = UserConfig.getRegStep();
                            regStep.setImageAuth(true);
                            UserConfig.setRegStep(regStep);
                        }
                    }
                }
                return result;
            }
        };
    }

    /**
     * Saves the family situation text and copies it onto the cached user on success.
     */
    public ApiTask setFamilySituation(final String familySituation){
        return new ApiTask(context) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("familySituation", familySituation));
                HttpResult httpResult = createHttpClient(context).post(buildUrl("user/setFamilySituation"), params);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    User user = UserConfig.getUser();
                    if (user != null) {
                        user.setFamilySituation(familySituation);
                        UserConfig.setUser(user);
                    }
                }
                return result;
            }
        };
    }

    /**
     * Two-step video upload: upload without a progress listener, then bind the url with
     * user/setVideo and store the video fields.
     */
    public ApiTask uploadVideo(final String path,String key){
        return new ApiTask(context) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                NameValuePair file = new NameValuePair("file", path);
                HttpResult httpResult = createHttpClient(context).upload(buildUrl("upload/file"), params, file, null);
                if (httpResult.isSuccess()) {
                    JSONObject jsonObject = httpResult.getJson();
                    String url = jsonObject.optString("url");
                    // A successful upload without a url is reported as code -1 with the
                    // video-error string and setVideo is not called.
                    if (TextUtils.isEmpty(url)) {
                        result.setCode(-1);
                        result.setMessage(App.getResString(R.string.toast_video_upload_error));
                        return result;
                    }
                    if (!TextUtils.isEmpty(url)) {
                        // The local file is copied to the cache path for the url, as in
                        // uploadVoice.
                        File cache = new File(CacheManager.getCachePath(App.context, url));
                        File file1 = new File(path);
                        FileUtils.copyFile(file1,cache);
                    }
                    params.add(new NameValuePair("video", url));
                    HttpResult result1 = createHttpClient(context).post(buildUrl("user/setVideo"), params);
                    applyResult(result,result1);
                    if (result.isSuccess()) {
                        JSONObject jsonObject1 = result1.getJson();
                        if (jsonObject1 != null) {
                            User user = UserConfig.getUser();
                            JSONObject jsonObject2 = jsonObject1.optJSONObject("user");
                            // Video, thumbnail and state are all taken from the response's user,
                            // so values the server derives are stored as given.
                            user.setVideo(jsonObject2.optString("video"));
                            user.setVideoThumbnail(jsonObject2.optString("videoThumbnail"));
                            user.setVideoState(jsonObject2.optInt("videoState"));
                            UserConfig.setUser(user);
                        }
                    }
                } else {
                    // Upload failures land here and setVideo is skipped.
                    applyResult(result, httpResult);
                }
                return result;
            }
        };
    }

    /**
     * Saves the free-time text and copies it onto the cached user on success.
     */
    public ApiTask setFreeTime(final String freeTime){
        return new ApiTask(context) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("freeTime", freeTime));
                HttpResult httpResult = createHttpClient(context).post(buildUrl("user/setFreeTime"), params);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    User user = UserConfig.getUser();
                    if (user != null) {
                        user.setFreeTime(freeTime);
                        UserConfig.setUser(user);
                    }
                }
                return result;
            }
        };
    }

    /**
     * Reports a user with a reason; result carries only the status.
     */
    public  ApiTask reportUser(final String beUid,final String reason){
        return new ApiTask(context) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("beUid",beUid));
                params.add(new NameValuePair("reason",reason));
                HttpResult result1 = createHttpClient(context).post(buildUrl("user/report"),params);
                applyResult(result,result1);
                return result;
            }
        };
    }

    /**
     * Blocks a user by beUid; nothing local changes, so the blacklist must be fetched again to
     * show it.
     */
    public ApiTask addBlacklist(final String beUid){
        return new ApiTask(context) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("beUid",beUid));
                HttpResult result1 = createHttpClient(context).post(buildUrl("user/addBlacklist"),params);
                applyResult(result,result1);
                return result;
            }
        };
    }

    /**
     * 绑定账户
     */
    public ApiTask bindAccount(final String account,final String code){
        // Binds a prefixed account with a code; on success the full prefixed string is stored as
        // phone or e-mail.
        return new ApiTask(context) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("account", account));
                params.add(new NameValuePair("code", code));
                HttpResult result1 = createHttpClient(context).post(buildUrl("user/bindAccount"),params);
                applyResult(result,result1);
                if(result.isSuccess()){
                    User user = UserConfig.getUser();
                    // The prefix picks the field, e.g. "tel:(44)7700900123" is stored as the phone
                    // verbatim; an account with neither prefix is saved with the user unchanged.
                    if (account.startsWith("tel")) {
                        user.setPhone(account);
                    } else if (account.startsWith("mail")) {
                        user.setEmail(account);
                    }
                    UserConfig.setUser(user);
                }
                return result;
            }
        };
    }

    /**
     * Unblocks a user by beUid; result carries only the status.
     */
    public ApiTask deleteBlacklist(final String beUid){
        return new ApiTask(context) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("beUid",beUid));
                HttpResult result1 = createHttpClient(context).post(buildUrl("user/deleteBlacklist"),params);
                applyResult(result,result1);
                return result;
            }
        };
    }

    /**
     * Checks a code for a prefixed account without login; result carries only the status.
     */
    public ApiTask checkAuthCode(final String account, final String authCode) {
        RequestOptions options = RequestOptions.create().setNeedLogin(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("account", account));
                params.add(new NameValuePair("authCode", authCode));
                HttpResult httpResult = createHttpClient(context).post(buildUrl("sms/checkAuthCode"), params);
                applyResult(result, httpResult);
                return result;
            }
        };
    }

    /**
     * 检查是否被封
     */
    public ApiTask checkBanned(final String beUid){
        // Checks a ban without a loading indicator; beUid is left out when null.
        RequestOptions options = RequestOptions.create().setShowLoading(false);
        return new ApiTask(context,options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                if(beUid != null){
                    params.add(new NameValuePair("beUid",beUid));
                }
                HttpResult result1 = createHttpClient(context).post(buildUrl("user/checkBanned"),params);
                applyResult(result,result1);
                if(result.isSuccess()){
                    JSONObject jsonObject = result1.getJson();
                    // The flag defaults to false when the response lacks "result".
                    result.put("result", jsonObject.optBoolean("result", false));
                }
                return result;
            }
        };
    }

}
