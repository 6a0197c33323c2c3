/*
 * Holds one member's profile as a mutable bean that moves between Android components through
 * Parcel and is (de)serialized by fastjson through its getters and setters. Getters marked
 * serialize=false stay out of the JSON output. writeToParcel and the Parcel constructor write and
 * read the same fields in one fixed order, so the two must change together. getPerfectLevel scores
 * how complete the profile is from the same getters, the display getters strip stored prefixes,
 * and getRecyclerModelId derives and caches a list id from createTime and uid. Equality and
 * hashing depend on uid alone.
 */
package com.alvevo.international.model.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alvevo.international.model.bean.protocol.RecyclerModel;
import com.alvevo.international.util.DensityUtils;
import com.alibaba.fastjson.annotation.JSONField;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Identity for equals and hashCode is the uid, so two instances with different profile data but
 * the same non-empty uid compare equal.
 */
public class User implements Parcelable, RecyclerModel {
    private String uid;        //uid
    /**
     * These strings default to "" rather than null, so the emptiness checks in getPerfectLevel
     * hold before anything is set; setters, fastjson or a Parcel read can still store null.
     */
    private String phone = "";       //手机号
    private String email = "";       //邮箱
    private String name = "";        //姓名
    private String idCard = "";     //身份证号/护照号
    private String nick = "";   //昵称
    private int height;     //身高
    private String imgUrl = "";     //头像
    /**
     * Avatar and video states start at 2. getPerfectLevel only rejects a state of 0, so a URL left
     * with the default state still counts.
     */
    private int imgUrlState = 2;    //头像状态
    private String gestureImgUrl = "";  //手持照片
    private String voice;      //语音介绍
    private int age;         //年龄
    private int marriage = -1;     //婚史
    private int hasChild = -1;     //有无孩子
    private UserLocation location;    //位置
    private DegreeBean degree;  //学历
    private int income = -1;       //收入
    private int pet = -1;  //宠物
    private long createTime;    //注册时间
    private long bornTime = -1; //出生日期
    private long actionTime;    //最近在线时间
    private long memberEndTime; //会员截止时间
    private int sex = -1;       //性别
    private int weight = -1;       //体重
    private int smoke = -1;    //是否吸烟
    private int drink = -1;    //是否喝酒
    private int faith = -1;    //是否信仰宗教
    private int constellation;  //星座
    private String profession;  //职业
    private MateStandardBean mateStandard;  //择偶标准
    private String toSay = "";    //想说的话
    private String freeTime = ""; //空闲时间都做些什么
    private String familySituation = ""; //家庭情况
    private String video;    //视频 ‘视频自我介绍’
    private String videoThumbnail;//视频的缩略图
    private int videoState = 2;   //视频审核状态
    private int heartState;
    private int heartCount = 0;
    private int faceScoreByMe = -1;
    private List<PhotoBean> photoList;
    /**
     * receivedGifts is parceled, but the copy constructor does not take it over and leaves it
     * null.
     */
    private List<ReceiverGiftBean> receivedGifts;

    @Deprecated
    private int industry = -1;     //行业
    @Deprecated
    private List<DegreeBean> degreeList;  //学历
    @Deprecated
    private List<HouseBean> houseList;
    @Deprecated
    private List<CarBean> carList;
    @Deprecated
    private int address = -1;   //居住地
    @Deprecated
    private int birthPlace = -1; //出生地
    @Deprecated
    private int singleChild = -1;   //独生子女
    @Deprecated
    private int expectMarryTime = -1; //期望结婚时间
    @Deprecated
    private int idCardType = -1; //证件类型
    private int degreeNumber = 2; //学历认证状态
    private long editorRecommendEndTime; //编辑推荐截止时间
    private int editorRecommendTimes;    //编辑推荐被联系次数

    private long objectId;      // 列表项Id，由 getRecyclerModelId 生成

    /**
     * fastjson skips this static method when serializing. The score is the count of filled items
     * divided by 16: twelve yes/no checks plus up to four photos, so the result lies between 0 and
     * 1. Example: an avatar URL with state 1, a name together with an id number, and six photos
     * give 1 + 1 + 4 = 6, and 6 / 16 = 0.375. Null input returns 0.
     */
    @JSONField(serialize = false)
    public static float getPerfectLevel(User user) {
        if (user == null) {
            return 0;
        }
        int count = 0;
        //头像照片
        if (!TextUtils.isEmpty(user.getImgUrl())
                && user.getImgUrlState() != 0) {
            count++;
        }
        //视频
        if (!TextUtils.isEmpty(user.getVideo())
                && user.getVideoState() != 0) {
            count++;
        }
        //实名
        if (!TextUtils.isEmpty(user.getIdCard()) && !TextUtils.isEmpty(user.getName())) {
            count++;
        }
        //学历列表
        if (DensityUtils.size(user.getDegreeList()) > 0) {
            count++;
        }
        //学历
        if (user.getDegree() != null) {
            count++;
        }
        //汽车
        if (DensityUtils.size(user.getCarList()) > 0) {
            count++;
        }
        //房产
        if (DensityUtils.size(user.getHouseList()) > 0) {
            count++;
        }
        //语音介绍
        if (!TextUtils.isEmpty(user.getVoice())) {
            count++;
        }
        //想对你说
        if (!TextUtils.isEmpty(user.getToSay())) {
            count++;
        }
        //择偶标准
        if (user.mateStandard != null) {
            count++;
        }
        //家庭情况
        if (!TextUtils.isEmpty(user.getFamilySituation())) {
            count++;
        }
        //空闲时间
        if (!TextUtils.isEmpty(user.getFreeTime())) {
            count++;
        }
        //普通照片（最多4张）
        int photoNum = DensityUtils.size(user.getPhotoList());
        if (photoNum <= 4) {
            count += photoNum;
        } else {
            count += 4;
        }
        // Dividing by the float 16f keeps the fraction; integer division would truncate every
        // partial score to 0.
        return count / 16f;
    }

    /**
     * Parcelable factory that Android uses to rebuild instances; createFromParcel hands the Parcel
     * to the protected constructor.
     */
    public final static Creator<User> CREATOR = new Creator<User>() {
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeLong(objectId);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(name);
        dest.writeString(idCard);
        dest.writeString(nick);
        dest.writeInt(height);
        dest.writeString(imgUrl);
        dest.writeInt(imgUrlState);
        dest.writeString(gestureImgUrl);
        dest.writeString(voice);
        dest.writeInt(age);
        dest.writeInt(marriage);
        dest.writeInt(hasChild);
        // A null location or degree is written as a null marker, and readParcelable turns it back
        // into null on the reading side.
        dest.writeParcelable(location, flags);
        dest.writeParcelable(degree, flags);
        dest.writeInt(income);
        dest.writeInt(pet);
        dest.writeLong(createTime);
        dest.writeLong(bornTime);
        dest.writeLong(actionTime);
        dest.writeLong(memberEndTime);
        dest.writeInt(sex);
        dest.writeInt(weight);
        dest.writeInt(smoke);
        dest.writeInt(drink);
        dest.writeInt(faith);
        dest.writeInt(constellation);
        dest.writeString(profession);
        dest.writeParcelable(mateStandard, flags);
        dest.writeString(toSay);
        dest.writeString(freeTime);
        dest.writeString(familySituation);
        dest.writeString(video);
        dest.writeString(videoThumbnail);
        dest.writeInt(videoState);
        dest.writeInt(heartState);
        dest.writeInt(heartCount);
        dest.writeInt(faceScoreByMe);
        // Each typed list pairs with createTypedArrayList on the reading side, using the element
        // type's CREATOR.
        dest.writeTypedList(photoList);
        dest.writeTypedList(receivedGifts);

        dest.writeInt(industry);
        dest.writeTypedList(degreeList);
        dest.writeTypedList(houseList);
        dest.writeTypedList(carList);
        dest.writeInt(address);
        dest.writeInt(birthPlace);
        dest.writeInt(singleChild);
        dest.writeInt(expectMarryTime);
        dest.writeInt(idCardType);
        dest.writeInt(degreeNumber);
        dest.writeLong(editorRecommendEndTime);
        dest.writeInt(editorRecommendTimes);
    }

    /**
     * Mirrors writeToParcel field by field. Nested Parcelables are loaded with their own class's
     * class loader so their classes can be found.
     */
    protected User(Parcel in) {
        uid = in.readString();
        objectId = in.readLong();
        phone = in.readString();
        email = in.readString();
        name = in.readString();
        idCard = in.readString();
        nick = in.readString();
        height = in.readInt();
        imgUrl = in.readString();
        imgUrlState = in.readInt();
        gestureImgUrl = in.readString();
        voice = in.readString();
        age = in.readInt();
        marriage = in.readInt();
        hasChild = in.readInt();
        location = in.readParcelable(UserLocation.class.getClassLoader());
        degree = in.readParcelable(DegreeBean.class.getClassLoader());
        income = in.readInt();
        pet = in.readInt();
        createTime = in.readLong();
        bornTime = in.readLong();
        actionTime = in.readLong();
        memberEndTime = in.readLong();
        sex = in.readInt();
        weight = in.readInt();
        smoke = in.readInt();
        drink = in.readInt();
        faith = in.readInt();
        constellation = in.readInt();
        profession = in.readString();
        mateStandard = in.readParcelable(MateStandardBean.class.getClassLoader());
        toSay = in.readString();
        freeTime = in.readString();
        familySituation = in.readString();
        video = in.readString();
        videoThumbnail = in.readString();
        videoState = in.readInt();
        heartState = in.readInt();
        heartCount = in.readInt();
        faceScoreByMe = in.readInt();
        photoList = in.createTypedArrayList(PhotoBean.CREATOR);
        receivedGifts = in.createTypedArrayList(ReceiverGiftBean.CREATOR);

        industry = in.readInt();
        degreeList = in.createTypedArrayList(DegreeBean.CREATOR);
        houseList = in.createTypedArrayList(HouseBean.CREATOR);
        carList = in.createTypedArrayList(CarBean.CREATOR);
        address = in.readInt();
        birthPlace = in.readInt();
        singleChild = in.readInt();
        expectMarryTime = in.readInt();
        idCardType = in.readInt();
        degreeNumber = in.readInt();
        editorRecommendEndTime = in.readLong();
        editorRecommendTimes = in.readInt();
    }

    // 仅仅拷贝了基本信息
    public User(User user, String nick) {
        uid = user.getUid();
        phone = user.getPhone();
        name = user.getName();
        idCard = user.getIdCard();
        this.nick = nick;
        height = user.getHeight();
        imgUrl = user.getImgUrl();
        age = user.getAge();
        imgUrlState = user.getImgUrlState();
        marriage = user.marriage;
        hasChild = user.hasChild;
        address = user.address;
        birthPlace = user.birthPlace;
        industry = user.industry;
        income = user.income;
        createTime = user.createTime;
        bornTime = user.bornTime;
        actionTime = user.actionTime;
        memberEndTime = user.memberEndTime;
        sex = user.sex;
        weight = user.weight;
        smoke = user.smoke;
        drink = user.drink;
        faith = user.faith;
        singleChild = user.singleChild;
        constellation = user.constellation;
        profession = user.profession;
        expectMarryTime = user.expectMarryTime;
        mateStandard = user.mateStandard;
        toSay = user.toSay;
        video = user.video;
        videoThumbnail = user.videoThumbnail;
        videoState = user.videoState;
        heartState = user.heartState;
        faceScoreByMe = user.faceScoreByMe;
        photoList = user.photoList;
        degreeList = user.degreeList;
        houseList = user.houseList;
        carList = user.carList;
        editorRecommendEndTime = user.editorRecommendEndTime;
        editorRecommendTimes = user.editorRecommendTimes;
    }

    public User() {
    }

    public User(String uid) {
        this.uid = uid;
    }

    public User(String uid, String nick, String imgUrl) {
        this.uid = uid;
        this.nick = nick;
        this.imgUrl = imgUrl;
    }

    // getter setter
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    // getter setter

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * Always returns an empty string and is kept out of fastjson output.
     */
    @JSONField(serialize = false)
    public String getAreaCode() {
        return "";
    }

    public int getImgUrlState() {
        return imgUrlState;
    }

    // getter setter
    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * May return null, because setPhone and fastjson can store null over the empty default;
     * getDisplayPhone guards against that case.
     */
    @Nullable
    public String getPhone() {
        return this.phone;
    }

    /**
     * Replaces the first "tel:(" with "(". The bracket is escaped in the regex, and "\\(" in the
     * replacement yields a literal bracket, so "tel:(1)23" becomes "(1)23". A null phone yields an
     * empty string.
     */
    @JSONField(serialize = false)
    public String getDisplayPhone() {
        return phone == null ? "" : phone.replaceFirst("tel:\\(", "\\(");
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Nullable
    public String getEmail() {
        return this.email;
    }

    /**
     * Removes the first "mail:" marker, so "mail:name" becomes "name"; a null email yields an
     * empty string.
     */
    @JSONField(serialize = false)
    public String getDisplayEmail() {
        return email == null ? "" : email.replaceFirst("mail:", "");
    }

    /**
     * Returns this so calls can be chained. setLocation, setDegree, setVoice, setGestureImgUrl,
     * setReceivedGifts and setPet work the same way.
     */
    public User setEmail(String email) {
        this.email = email;
        return this;
    }

    // getter setter
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    // getter setter
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    // getter setter
    @Deprecated
    public int getIndustry() {
        return industry;
    }

    @Deprecated
    public void setIndustry(int industry) {
        this.industry = industry;
    }

    // getter setter
    @Deprecated
    public int getAddress() {
        return address;
    }

    @Deprecated
    public void setAddress(int address) {
        this.address = address;
    }

    // getter setter
    @Deprecated
    public int getBirthPlace() {
        return birthPlace;
    }

    @Deprecated
    public void setBirthPlace(int birthPlace) {
        this.birthPlace = birthPlace;
    }

    public int getHasChild() {
        return hasChild;
    }

    public void setHasChild(int hasChild) {
        this.hasChild = hasChild;
    }


    // getter setter
    public int getIncome() {
        return income;
    }

    public void setIncome(int income) {
        this.income = income;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getSmoke() {
        return smoke;
    }

    public void setSmoke(int smoke) {
        this.smoke = smoke;
    }

    public int getDrink() {
        return drink;
    }

    public void setDrink(int drink) {
        this.drink = drink;
    }

    public int getFaith() {
        return faith;
    }

    public void setFaith(int faith) {
        this.faith = faith;
    }

    @Deprecated
    public int getSingleChild() {
        return singleChild;
    }

    @Deprecated
    public void setSingleChild(int singleChild) {
        this.singleChild = singleChild;
    }

    @Deprecated
    public int getExpectMarryTime() {
        return expectMarryTime;
    }

    @Deprecated
    public void setExpectMarryTime(int expectMarryTime) {
        this.expectMarryTime = expectMarryTime;
    }

    /**
     * Never returns null. When no standard is stored, a fresh empty one is returned without being
     * saved, so changes made to it are lost unless it is passed to setMateStandard.
     */
    public MateStandardBean getMateStandard() {
        return mateStandard == null ? new MateStandardBean() : mateStandard;
    }

    public void setMateStandard(MateStandardBean mateStandard) {
        this.mateStandard = mateStandard;
    }

    public String getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(String videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }

    public List<PhotoBean> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<PhotoBean> photoList) {
        this.photoList = photoList;
    }

    public int getHeartCount() {
        return heartCount;
    }

    public void setHeartCount(int heartCount) {
        this.heartCount = heartCount;
    }

    public int getMarriage() {
        return marriage;
    }

    public void setMarriage(int marriage) {
        this.marriage = marriage;
    }

    @Deprecated
    public List<CarBean> getCarList() {
        return carList;
    }

    @Deprecated
    public void setCarList(List<CarBean> carList) {
        this.carList = carList;
    }

    @Deprecated
    public List<HouseBean> getHouseList() {
        return houseList;
    }

    @Deprecated
    public void setHouseList(List<HouseBean> houseList) {
        this.houseList = houseList;
    }

    public UserLocation getLocation() {
        return location;
    }

    public User setLocation(UserLocation userLocation) {
        this.location = userLocation;
        return this;
    }

    public DegreeBean getDegree() {
        return degree;
    }

    public User setDegree(DegreeBean degree) {
        this.degree = degree;
        return this;
    }

    @Deprecated
    public List<DegreeBean> getDegreeList() {
        return degreeList;
    }

    @Deprecated
    public void setDegreeList(List<DegreeBean> degreeList) {
        this.degreeList = degreeList;
    }

    public int getFaceScoreByMe() {
        return faceScoreByMe;
    }

    public void setFaceScoreByMe(int faceScoreByMe) {
        this.faceScoreByMe = faceScoreByMe;
    }

    public String getToSay() {
        return toSay;
    }

    public void setToSay(String toSay) {
        this.toSay = toSay;
    }

    public long getBornTime() {
        return bornTime;
    }

    public void setBornTime(long bornTime) {
        this.bornTime = bornTime;
    }

    public int getConstellation() {
        return constellation;
    }

    public void setConstellation(int constellation) {
        this.constellation = constellation;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public long getActionTime() {
        return actionTime;
    }

    public void setActionTime(long actionTime) {
        this.actionTime = actionTime;
    }

    public long getMemberEndTime() {
        return memberEndTime;
    }

    public void setMemberEndTime(long memberEndTime) {
        this.memberEndTime = memberEndTime;
    }

    public String getFreeTime() {
        return freeTime;
    }

    public void setFreeTime(String freeTime) {
        this.freeTime = freeTime;
    }

    public String getFamilySituation() {
        return familySituation;
    }

    public void setFamilySituation(String familySituation) {
        this.familySituation = familySituation;
    }

    public int getVideoState() {
        return videoState;
    }

    public void setVideoState(int videoState) {
        this.videoState = videoState;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setImgUrlState(int imgUrlState) {
        this.imgUrlState = imgUrlState;
    }

    public String getVoice() {
        return voice;
    }

    public User setVoice(String voice) {
        this.voice = voice;
        return this;
    }

    public int getIdCardType() {
        return idCardType;
    }

    public void setIdCardType(int idCardType) {
        this.idCardType = idCardType;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public int getDegreeNumber() {
        return degreeNumber;
    }

    public void setDegreeNumber(int degreeNumber) {
        this.degreeNumber = degreeNumber;
    }

    public int getHeartState() {
        return heartState;
    }

    public void setHeartState(int heartState) {
        this.heartState = heartState;
    }

    public String getGestureImgUrl() {
        return gestureImgUrl;
    }

    public User setGestureImgUrl(String gestureImgUrl) {
        this.gestureImgUrl = gestureImgUrl;
        return this;
    }

    public User setReceivedGifts(List<ReceiverGiftBean> gifts) {
        this.receivedGifts = gifts;
        return this;
    }

    public List<ReceiverGiftBean> getReceivedGifts() {
        return receivedGifts;
    }

    public int getPet() {
        return pet;
    }

    public User setPet(int pet) {
        this.pet = pet;
        return this;
    }

    /**
     * Maps each PhotoBean to its URL in list order. Returns an empty list rather than null when
     * there are no photos, and is kept out of fastjson output.
     */
    @JSONField(serialize = false)
    public List<String> getPhotos() {
        List<String> photoResult;
        if (photoList != null) {
            photoResult = new ArrayList<>(photoList.size());
            for (PhotoBean photoBean : photoList) {
                photoResult.add(photoBean.getUrl());
            }
        } else {
            photoResult = new ArrayList<>(0);
        }
        return photoResult;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Builds a small JSON text holding only uid, nick and imgUrl. If a put throws, the stack trace
     * is printed and whatever was added so far is still returned.
     */
    public String getChatBaseInfoJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("nick", nick);
            json.put("imgUrl", imgUrl);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return json.toString();
    }

    /**
     * Equal only when this uid is non-empty and matches the other's uid. A user with a null or
     * empty uid equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object object) {
        boolean isEquals = false;
        if (object instanceof User) {
            User u = (User) object;
            isEquals = !TextUtils.isEmpty(uid) && uid.equals(u.getUid());
        }
        return isEquals;
    }

    /**
     * Consistent with equals, because equal users share a uid; a null uid hashes to 0.
     */
    @Override
    public int hashCode() {
        return uid == null ? 0 : uid.hashCode();
    }

    /**
     * Any end time above 100000 counts, so the default of 0 reads as not recommended.
     */
    public boolean isEditorRecommend() {
        return editorRecommendEndTime > 100000;
    }

    /**
     * Same threshold test on memberEndTime; the default of 0 means not a member.
     */
    @JSONField(serialize = false)
    public boolean isMember() {
        return memberEndTime > 100000;
    }

    /**
     * Uses a much larger fixed threshold, so every lifelong member also passes isMember.
     */
    @JSONField(serialize = false)
    public boolean isLifelongMember() {
        return memberEndTime > 4638873600000L;
    }

    public long getEditorRecommendEndTime() {
        return editorRecommendEndTime;
    }

    public void setEditorRecommendEndTime(long editorRecommendEndTime) {
        this.editorRecommendEndTime = editorRecommendEndTime;
    }

    public int getEditorRecommendTimes() {
        return editorRecommendTimes;
    }

    public void setEditorRecommendTimes(int editorRecommendTimes) {
        this.editorRecommendTimes = editorRecommendTimes;
    }

    /**
     * Computed once and cached in objectId, where 0 means not yet computed. The id is createTime
     * plus the uid hash, and a sum of 0 is replaced by -1 so it is not recomputed on every call.
     * Example: createTime 1000 and a uid hash of 5 give 1005. Later changes to uid or createTime
     * do not update a cached id.
     */
    @Override
    public long getRecyclerModelId() {
        if (objectId == 0) {
            objectId = createTime;
            if (uid != null) {
                objectId += uid.hashCode();
            }
            if (objectId == 0) {
                objectId = -1;
            }
        }
        return objectId;
    }

}
