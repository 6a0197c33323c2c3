/*
 * Turns the integer codes stored on a user profile into display text, builds combined profile
 * summaries, and loads lookup tables from JSON assets. Most option lists are read once from
 * string-array resources through App.instance and kept in static fields. They fill on first access
 * or when preloadAll runs, and later calls return the same list. Index lookups go through
 * pickItem: an index above the range returns the last entry, and a null or empty list gives "".
 * mergeList merges fresh items into an adapter's backing list and reports each change through
 * ListChangeListener.
 */
package com.alvevo.international.util;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.model.bean.AbroadRegionalBean;
import com.alvevo.international.model.bean.AreaCodeBean;
import com.alvevo.international.model.bean.DegreeBean;
import com.alvevo.international.model.bean.DistrictBean;
import com.alvevo.international.model.bean.OccupationBean;
import com.alvevo.international.model.bean.User;
import com.alibaba.fastjson.JSON;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileUtils {

    @DrawableRes
    public static int getAnonymousHeadIcon(String uid, int defaultHead) {
        if (TextUtils.isEmpty(uid)) return -1;
        // The character code of the uid's last character plus defaultHead, taken modulo 18, picks
        // one of 18 icons. For example, uid "1001" ends in '1' (code 49), and 49 + 0 = 49, 49 % 18
        // = 13, giving head_13. An empty or null uid returns -1.
        int num = (uid.charAt(uid.length() - 1) + defaultHead) % 18;
        switch (num) {
            case 0:
                return R.drawable.ic_anonymous_head_0;
            case 1:
                return R.drawable.ic_anonymous_head_1;
            case 2:
                return R.drawable.ic_anonymous_head_2;
            case 3:
                return R.drawable.ic_anonymous_head_3;
            case 4:
                return R.drawable.ic_anonymous_head_4;
            case 5:
                return R.drawable.ic_anonymous_head_5;
            case 6:
                return R.drawable.ic_anonymous_head_6;
            case 7:
                return R.drawable.ic_anonymous_head_7;
            case 8:
                return R.drawable.ic_anonymous_head_8;
            case 9:
                return R.drawable.ic_anonymous_head_9;
            case 10:
                return R.drawable.ic_anonymous_head_10;
            case 11:
                return R.drawable.ic_anonymous_head_11;
            case 12:
                return R.drawable.ic_anonymous_head_12;
            case 13:
                return R.drawable.ic_anonymous_head_13;
            case 14:
                return R.drawable.ic_anonymous_head_14;
            case 15:
                return R.drawable.ic_anonymous_head_15;
            case 16:
                return R.drawable.ic_anonymous_head_16;
            case 17:
                return R.drawable.ic_anonymous_head_17;

            // Reached only when the sum is negative, because Java's % keeps the sign of the
            // dividend.
            default:
                return R.drawable.ic_item_head_bg;
        }
    }

    /**
     * Positions passed to these callbacks are indexes into sourceList after the change has been
     * applied.
     */
    public interface ListChangeListener {

        void onItemChanged(int position);

        void onItemRangeInserted(int positionStart, int itemCount);

    }

    /**
     * Returns how many items replaced an equal item already in sourceList. Appended or
     * head-inserted items are not counted. A null list, or an empty newArray, leaves everything
     * unchanged and returns 0.
     */
    public static <T> int mergeList(@Nullable List<T> sourceList,@Nullable List<T> newArray,
                                    boolean insertHead, @Nullable ListChangeListener listener) {
        int count = 0;
        if (sourceList != null && newArray != null && !newArray.isEmpty()) {
            // Loops over a snapshot copy of newArray, so the list it walks is fixed before any
            // change or callback.
            List<T> tmpNewArray = new ArrayList<>(newArray);

            List<T> tmpHeadInsertArray = null;
            if (insertHead) {
                tmpHeadInsertArray = new ArrayList<>();
            }

            int n = tmpNewArray.size();

            for (int i = 0; i < n; i++) {
                T data = tmpNewArray.get(i);
                // Matches use equals through indexOf. In append mode, an item added earlier in
                // this loop is already in sourceList, so a later duplicate in newArray replaces it
                // and counts toward the result.
                int idx = sourceList.indexOf(data);
                if (idx >= 0) {
                    sourceList.set(idx, data);
                    if (listener != null) listener.onItemChanged(idx);
                    count++;
                } else if (insertHead) {
                    tmpHeadInsertArray.add(data);
                } else {
                    sourceList.add(data);
                    if (listener != null) listener.onItemRangeInserted(sourceList.size() - 1, 1);
                }
            }

            // Inserted items keep the order they had in newArray, at positions 0 to k-1. Listeners
            // get one range callback for all k of them.
            if (tmpHeadInsertArray != null && tmpHeadInsertArray.size() > 0) {
                sourceList.addAll(0, tmpHeadInsertArray);
                if (listener != null) listener.onItemRangeInserted(0, tmpHeadInsertArray.size());
            }
        }
        return count;
    }

    /**
     * Clamps only the upper end. With 5 entries, an index of 9 returns entry 4. Negative indexes
     * are passed to get unchanged, so the callers that filter them check before calling.
     */
    private static String pickItem(List<String> strList, int idx) {
        if (strList == null || strList.isEmpty()) return "";
        int sul = strList.size();
        if(idx >= sul) idx = sul - 1;
        return strList.get(idx);
    }

    @Deprecated
    public static String getAnonymousName(String text, int defaultHead, int sex) {
        if (text != null && text.length() >= 2) {
            List<String> anonymousList;
            if (sex == 0) {
                anonymousList = getAnonymousWomanNames();
            } else {
                anonymousList = getAnonymousManNames();
            }
            // Uses the second-to-last character, not the last one as getAnonymousHeadIcon does, so
            // the name and the icon vary independently. A sex of 0 picks the woman list, and any
            // other value picks the man list. Text shorter than two characters returns "".
            int num = (text.charAt(text.length() - 2) + defaultHead) % anonymousList.size();
            return pickItem(anonymousList, num);
        }
        return "";
    }

    /**
     * user must be non-null on both branches. The anonymous branch seeds the name from the uid.
     */
    public static String getDisplayName(User user, int defaultHead, boolean isAnonymous) {
        return isAnonymous?
                getAnonymousName(user.getUid(), defaultHead, user.getSex())
                : user.getNick();
    }

    /**
     * 获取年龄、身高、星座、收入描述文本
     */
    public static String getBasicInfo(User user) {
        // Age text always comes first. Each later part is added only when present and is prefixed
        // with " | ". For example, height 0, constellation index 2 and income -1 gives "<age> |
        // <constellation>".
        if(user == null) return "";
        StringBuilder result = new StringBuilder();
        result.append(App.getResString(R.string.unit_age, user.getAge()));
        int height = user.getHeight();
        // A height of zero or below counts as unset and is left out.
        if (height > 0) {
            result.append(" | ").append(App.getResString(R.string.unit_cm, height));
        }
        String constellation = ProfileUtils.getConstellationName(user.getConstellation());
        if (!TextUtils.isEmpty(constellation)) {
            result.append(" | ").append(constellation);
        }
        String income = ProfileUtils.getIncomeName(user.getIncome());
        if (!TextUtils.isEmpty(income)) {
            result.append(" | ").append(income);
        }
        return result.toString();
    }

    /**
     * 获取地区和职业
     */
    public static String getLocationText(User user, String joint) {
        if (user == null) {
            return "";
        }
        // With no location, only the profession is returned and no joint is added. With a location
        // but an empty profession, the result ends with the joint.
        if (user.getLocation() == null) {
            return getProfessionText(user);
        }
        String location = user.getLocation().getDisplay() + joint + ProfileUtils.getProfessionText(user);
        return location;
    }

    public static String getLocationAndProfession(User user) {
        return getLocationText(user, "  ");
    }

    /**
     * 获取职业
     */
    public static String getProfessionText(User user) {
        // The literal string "null" is treated the same as an empty profession.
        if (TextUtils.isEmpty(user.getProfession()) || "null".equals(user.getProfession())) {
            return "";
        } else {
            return user.getProfession();
        }
    }

    // 获取个人认证摘要
    public static String getAuthSummary(User user) {
        if(user == null) return "";
        StringBuilder authenticationSummary = new StringBuilder();
        // Identity is always listed. Each category is written followed by " · ", so the last
        // category leaves a dangling separator that is removed below.
        authenticationSummary.append(App.getResString(R.string.str_auth_identity)).append(" · ");
        if (user.getDegreeList() != null && user.getDegreeList().size() > 0) {
            authenticationSummary.append(App.getResString(R.string.str_auth_education)).append(" · ");
        }
        if (user.getHouseList() != null && user.getHouseList().size() > 0) {
            authenticationSummary.append(App.getResString(R.string.str_auth_house)).append(" · ");
        }
        if (user.getCarList() != null && user.getCarList().size() > 0) {
            authenticationSummary.append(App.getResString(R.string.str_auth_car)).append(" · ");
        }
        authenticationSummary.append("  | ").append(App.getResString(R.string.str_authenticated));
        // lastIndexOf finds the separator after the final category, unless the authenticated
        // string itself contains " · ". For example, identity plus car gives "<identity> · <car>
        // | <authenticated>".
        int idx = authenticationSummary.lastIndexOf(" · ");
        if (idx >= 0) {
            authenticationSummary.delete(idx, idx + " · ".length());
        }
        return authenticationSummary.toString();
    }

    public static ArrayList<AreaCodeBean> loadAreaCodes(Context context) {
        ArrayList<AreaCodeBean> rs = new ArrayList<>();
        try {
            InputStream inputStream = context.getAssets().open("json/area_code.json");
            JSONArray jsonData = StringUtils.parseJsonArray(inputStream);
            if (jsonData != null && jsonData.length() > 0) {
                for (int i = 0; i < jsonData.length(); i++) {
                    JSONObject jsonObject = jsonData.optJSONObject(i);
                    AreaCodeBean bean = new AreaCodeBean();
                    // The dialling code gets a "+" prefix, so "86" is stored as "+86".
                    bean.setCode("+" + jsonObject.optString("tel"));
                    bean.setName(jsonObject.optString("name"));
                    bean.setEn(jsonObject.optString("en"));
                    rs.add(bean);
                }
            }
            // The codes are sorted as strings, not as numbers, so "+852" comes before "+86" and
            // "+1" comes before "+20". Any exception stops loading and returns the entries parsed
            // so far, possibly unsorted.
            Collections.sort(rs, (t1, t2) -> t1.getCode().compareTo(t2.getCode()));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return rs;
    }

    /**
     * Cache for getDistricts. A failed parse stores an empty list, which is non-null, so the asset
     * is not read again.
     */
    private static ArrayList<DistrictBean> districts;

    public static ArrayList<DistrictBean> getDistricts() {
        if (districts == null) {
            // Needs App.instance to be set. The asset is read on the calling thread the first time
            // this runs.
            districts = parseDistricts(App.instance);
        }
        return districts;
    }

    private static ArrayList<DistrictBean> parseDistricts(Context context) {
        ArrayList<DistrictBean> rs = new ArrayList<>();
        try {
            InputStream inputStream = context.getAssets().open("json/district.json");
            JSONObject jsonObject = StringUtils.parseJsonObject(inputStream);
            if (jsonObject != null) {
                JSONArray jsonData = jsonObject.optJSONArray("cities");
                if (jsonData != null && jsonData.length() > 0) {
                    int size = jsonData.length();
                    JSONObject item;
                    DistrictBean bean;
                    for (int i = 0; i < size; i++) {
                        // Each array item is cast to JSONObject. A non-object item throws
                        // ClassCastException, which is caught, and the entries before it are kept.
                        item = (JSONObject) jsonData.opt(i);
                        bean = new DistrictBean();
                        bean.parseJson(item);
                        rs.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return rs;
    }

    /**
     * Works like districts: loaded lazily from "json/occupation.json" under the "occupations" key,
     * and an empty result is cached too.
     */
    private static List<OccupationBean> occupations;

    public static List<OccupationBean> getOccupations() {
        if (occupations == null) {
            occupations = parseOccupations(App.instance);
        }
        return occupations;
    }

    private static ArrayList<OccupationBean> parseOccupations(Context context) {
        ArrayList<OccupationBean> rs = new ArrayList<>();
        try {
            InputStream inputStream = context.getAssets().open("json/occupation.json");
            JSONObject jsonObject = StringUtils.parseJsonObject(inputStream);
            if (jsonObject != null) {
                JSONArray jsonData = jsonObject.optJSONArray("occupations");
                if (jsonData != null && jsonData.length() > 0) {
                    int size = jsonData.length();
                    JSONObject item;
                    OccupationBean bean;
                    for (int i = 0; i < size; i++) {
                        item = (JSONObject) jsonData.opt(i);
                        bean = new OccupationBean();
                        bean.parseJson(item);
                        rs.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return rs;
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the resource array. add and remove throw
     * UnsupportedOperationException, and set changes the cached values for every caller.
     */
    private static List<String> incomes;

    public static List<String> getIncomeOptions() {
        if (incomes == null) {
            incomes = Arrays.asList(App.instance.getResources().getStringArray(R.array.income));
        }
        return incomes;
    }

    public static String getIncomeName(int idx) {
        // A negative index means unset and gives "". An index past the end gives the last income
        // label through pickItem. The marriage, has-or-no, child and constellation lookups follow
        // the same rule.
        return idx < 0 ? "" : pickItem(getIncomeOptions(), idx);
    }

    private static List<String> marriages;

    public static List<String> getMarriageOptions() {
        if (marriages == null) {
            marriages = Arrays.asList(App.instance.getResources().getStringArray(R.array.marriage));
        }
        return marriages;
    }

    public static String getMarriageName(int idx) {
        return idx < 0 ? "" : pickItem(getMarriageOptions(), idx);
    }

    private static List<String> hasOrNo;

    public static List<String> getHasOrNoOptions() {
        if (hasOrNo == null) {
            hasOrNo = Arrays.asList(App.instance.getResources().getStringArray(R.array.has_or_no));
        }
        return hasOrNo;
    }

    public static String getHasOrNoName(int idx) {
        return idx < 0 ? "" : pickItem(getHasOrNoOptions(), idx);
    }

    private static List<String> childHasOrNo;

    public static List<String> getChildHasOrNoOptions() {
        if (childHasOrNo == null) {
            childHasOrNo = Arrays.asList(App.instance.getResources().getStringArray(R.array.child_has_or_no_full));
        }
        return childHasOrNo;
    }

    public static String getChildHasOrNoName(int idx) {
        return idx < 0 ? "" : pickItem(getChildHasOrNoOptions(), idx);
    }

    private static List<String> constellations;

    public static List<String> getConstellationOptions() {
        if (constellations == null) {
            constellations = Arrays.asList(App.instance.getResources().getStringArray(R.array.constellation));
        }
        return constellations;
    }

    public static String getConstellationName(int idx) {
        return idx < 0 ? "" : pickItem(getConstellationOptions(), idx);
    }

    private static List<String> expectMarryTimes;

    public static List<String> getExpectMarryTimeOptions() {
        if (expectMarryTimes == null) {
            expectMarryTimes = Arrays.asList(App.instance.getResources().getStringArray(R.array.expect_marry_time));
        }
        return expectMarryTimes;
    }

    @Deprecated
    public static String getExpectMarryTime(int idx) {
        return pickItem(getExpectMarryTimeOptions(), idx);
    }

    /**
     * Only 0 maps to only-child. Every other value, including negative ones, gives the
     * non-only-child text.
     */
    public static String getOnlyChildText(int idx) {
        return idx == 0 ? App.getResString(R.string.str_only_child) : App.getResString(R.string.str_non_only_child);
    }

    private static List<String> drinks;

    public static List<String> getDrinkOptions() {
        if (drinks == null) {
            drinks = Arrays.asList(App.instance.getResources().getStringArray(R.array.drink));
        }
        return drinks;
    }

    public static String getDrinkName(int idx) {
        return pickItem(getDrinkOptions(), idx);
    }


    /**
     * Gives the same result as getDrinkName. Neither one filters negative indexes.
     */
    public static String getDrinkDisplay(int idx) {
        return pickItem(getDrinkOptions(), idx);
    }

    private static List<String> drinkFull;

    public static List<String> getDrinkFullOptions() {
        if (drinkFull == null) {
            drinkFull = Arrays.asList(App.instance.getResources().getStringArray(R.array.drink_full));
        }
        return drinkFull;
    }

    public static String getDrinkFullName(int idx) {
        return pickItem(getDrinkFullOptions(), idx);
    }

    private static List<String> smokeFull;

    /**
     * The cache field is named smokeFull and reads the smoke_full array. There is no separate
     * short smoke list.
     */
    public static List<String> getSmokeOptions() {
        if (smokeFull == null) {
            smokeFull = Arrays.asList(App.instance.getResources().getStringArray(R.array.smoke_full));
        }
        return smokeFull;
    }

    public static String getSmokeName(int idx) {
        return pickItem(getSmokeOptions(), idx);
    }

    private static List<String> faiths;

    public static List<String> getFaithOptions() {
        if (faiths == null) {
            faiths = Arrays.asList(App.instance.getResources().getStringArray(R.array.faith));
        }
        return faiths;
    }

    public static String getFaithName(int idx) {
        return pickItem(getFaithOptions(), idx);
    }

    private static List<String> yesNo;

    public static List<String> getYesNoOptions() {
        if (yesNo == null) {
            yesNo = Arrays.asList(App.instance.getResources().getStringArray(R.array.yes_or_no));
        }
        return yesNo;
    }

    public static String getYesNoText(int idx) {
        return pickItem(getYesNoOptions(), idx);
    }

    private static List<String> degrees;

    public static List<String> getDegreeOptions() {
        if (degrees == null) {
            degrees = Arrays.asList(App.instance.getResources().getStringArray(R.array.degree));
        }
        return degrees;
    }

    public static String getDegreeName(int idx) {
        if (idx < 0) return "";
        List<String> strList = getDegreeOptions();
        // Unlike pickItem, an index past the end gives "" here. With 4 degrees, index 7 gives ""
        // rather than the last degree.
        return idx >= strList.size() ? "" : pickItem(strList, idx);
    }

    private static List<String> degreeFull;

    public static List<String> getDegreeFullOptions() {
        if (degreeFull == null) {
            degreeFull = Arrays.asList(App.instance.getResources().getStringArray(R.array.degree_full));
        }
        return degreeFull;
    }

    public static String getDegreeFullName(int idx) {
        if (idx < 0) return "";
        List<String> strList = getDegreeFullOptions();
        return idx >= strList.size() ? "" : pickItem(strList, idx);
    }

    /**
     * The code is split at the thousands: the quotient is the parent district key and the
     * remainder is the child key. For example, 110105 becomes parent 110 and child 105. Beans are
     * matched through DistrictBean's equals, and a part that isn't found is "".
     */
    public static String[] getDistrictNames(int districtCode) {
        String[] result = new String[2];
        // This bean is built only as a key for indexOf.
        DistrictBean tmp = new DistrictBean(districtCode / 1000);
        int idx = getDistricts().indexOf(tmp);
        if (idx < 0) {
            result[0] = "";
            result[1] = "";
        } else {
            DistrictBean parent = getDistricts().get(idx);
            result[0] = parent.getName();
            ArrayList<DistrictBean> childs = parent.getChild();
            // Assumes every parent found in the table has a non-null child list.
            int idx1 = childs.indexOf(new DistrictBean(districtCode % 1000));
            if (idx1 >= 0) {
                result[1] = childs.get(idx1).getName();
            } else {
                result[1] = "";
            }
        }
        return result;
    }

    /**
     * Looks up only the parent part, districtCode / 1000, so every child code under the same
     * parent gives the same name.
     */
    public static String getCityName(int city) {
        ArrayList<DistrictBean> cities = getDistricts();
        DistrictBean temp = new DistrictBean(city / 1000);
        int districtIndex = cities.indexOf(temp);
        return districtIndex == -1 ? "" : cities.get(districtIndex).getName();
    }

    private static List<String> anonymousManNames;

    public static List<String> getAnonymousManNames() {
        if (anonymousManNames == null) {
            anonymousManNames = Arrays.asList(App.instance.getResources().getStringArray(R.array.anonymous_name_man));
        }
        return anonymousManNames;
    }

    private static List<String> anonymousWomanNames;

    public static List<String> getAnonymousWomanNames() {
        if (anonymousWomanNames == null) {
            anonymousWomanNames = Arrays.asList(App.instance.getResources().getStringArray(R.array.anonymous_name_woman));
        }
        return anonymousWomanNames;
    }

    private static List<String> giftExpress;

    public static List<String> getGiftExpressOptions() {
        if (giftExpress == null) {
            giftExpress = Arrays.asList(App.instance.getResources().getStringArray(R.array.gift_express));
        }
        return giftExpress;
    }

    public static String getRandomGiftExpress() {
        List<String> expressList = getGiftExpressOptions();
        int len = expressList.size();
        // Math.random() is in [0, 1), so idx runs from 0 to len-1. An empty list gives 0, and
        // pickItem returns "".
        int idx = (int) (Math.random() * len);
        return pickItem(expressList, idx);
    }

    public static String getDegreeTypeName(int degreeOrigin) { return getDegreeOriginText(degreeOrigin); }

    public static String getHabitName(int idx) { return getDrinkDisplay(idx); }

    public static String getDegreeOriginText(int degreeOrigin) {
        return degreeOrigin == 0 ? App.getResString(R.string.str_degree_internal) : App.getResString(R.string.str_degree_overseas);
    }

    public static String getSchoolDegree(User user) {
        if (user == null) return "";
        StringBuilder stringBuilder = new StringBuilder();
        DegreeBean degreeBean = user.getDegree();
        if (degreeBean == null) return "";
        String school = degreeBean.getSchool();
        String degree = getDegreeName(degreeBean.getDegree());
        // A degree index outside the options still appends the separator, giving "<school> · ". A
        // null school is appended as the text "null".
        return stringBuilder.append(school).append(" · ").append(degree).toString();
    }

    public static List<AbroadRegionalBean> loadAbroadRegions(Context context) {
        List<AbroadRegionalBean> rs = new ArrayList<>();
        try {
            InputStream inputStream = context.getAssets().open("json/area_code_old.json");
            JSONObject jsonObject = StringUtils.parseJsonObject(inputStream);
            if (jsonObject != null) {
                Iterator<String> keyIterator = jsonObject.keys();
                ArrayList<String> firstLetters = new ArrayList<>();
                if (keyIterator != null) {
                    while (keyIterator.hasNext()) {
                        String letter = keyIterator.next();
                        // Only keys that StringUtils.isLetter accepts become groups. They are
                        // processed in the order jsonObject.keys() returns them.
                        if (StringUtils.isLetter(letter)) {
                            firstLetters.add(letter);
                        }
                    }
                }
                AbroadRegionalBean abroadRegionalBean;
                JSONArray jsonArray;
                List<AbroadRegionalBean> areaFromCountry;
                for (String letter : firstLetters) {
                    abroadRegionalBean = new AbroadRegionalBean();
                    jsonArray = jsonObject.optJSONArray(letter);
                    areaFromCountry = JSON.parseArray(jsonArray.toString(), AbroadRegionalBean.class);
                    // An empty bean is put at index 0 as the group header. The loop below gives it
                    // the same first letter as the real entries.
                    areaFromCountry.add(0, abroadRegionalBean);
                    for (AbroadRegionalBean bean : areaFromCountry) {
                        bean.setFirstLetter(letter);
                    }
                    // A size of at least 2 means the header plus at least one real region, so
                    // letters with empty arrays add nothing. A letter whose value is not an array
                    // makes toString throw, which is caught, and the groups added before it are
                    // kept.
                    if (areaFromCountry.size() >= 2) {
                        rs.addAll(areaFromCountry);
                    }
                }
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return rs;
    }

    private static List<String> petTypes;

    public static List<String> getPetTypeOptions() {
        if (petTypes == null) {
            petTypes = Arrays.asList(App.instance.getResources().getStringArray(R.array.pet_type));
        }
        return petTypes;
    }

    public static String getPetTypeName(int idx) {
        return pickItem(getPetTypeOptions(), idx);
    }

    private static List<String> petFull;

    public static List<String> getPetFullOptions() {
        if (petFull == null) {
            petFull = Arrays.asList(App.instance.getResources().getStringArray(R.array.pet_full));
        }
        return petFull;
    }

    public static String getPetFullName(int idx) {
        return pickItem(getPetFullOptions(), idx);
    }

    /**
     * Builds a new list on every call and caches nothing, so calling it from preloadAll does no
     * lasting work.
     */
    public static List<String> getCertificateTypes() {
        return Arrays.asList(App.instance.getResources().getStringArray(R.array.certificate_type));
    }

    /**
     * Fills only the caches it calls. Incomes, marriages, smoke, pets, anonymous names and the
     * other lists still load on first use. Each call is a no-op once its cache is set.
     */
    public static void preloadAll() {
        getDistricts();
        getOccupations();
        getHasOrNoOptions();
        getConstellationOptions();
        getDegreeOptions();
        getCertificateTypes();
        getFaithOptions();
// 酒量
        getDrinkOptions();
        getExpectMarryTimeOptions();
    }

}
