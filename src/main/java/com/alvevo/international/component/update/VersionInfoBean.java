/*
 * Holds a version record from the server and the update details packed inside it. VersionInfoBean
 * carries an id, a platform, a creation time and a describe string. getTips parses that string as
 * JSON into an UpdateTip, which supplies the version to offer, release notes in two languages and
 * the minimum version below which updating is forced. Both classes are Parcelable, so they can be
 * passed through a Parcel.
 */
package com.alvevo.international.component.update;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alvevo.international.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

@Keep
public class VersionInfoBean implements Parcelable {

	@Keep
	public static class UpdateTip implements Parcelable {

		private String updateInfo;
		private String updateInfoCN;
		private String url;
		private String version;
		/**
		 * 最低支持版本，低于该版本需要强制更新
		 */
		private String minimumVersion;

		/**
		 * 是否支持 Google Play
		 */
		private boolean supportGooglePlay = true;

		public UpdateTip() {

		}

		/**
		 * Reads fields in exactly the order writeToParcel writes them, so adding or reordering a
		 * field needs both changed together. The boolean travels as one byte, where nonzero means
		 * true.
		 */
		protected UpdateTip(Parcel in) {
			updateInfo = in.readString();
			updateInfoCN = in.readString();
			url = in.readString();
			version = in.readString();
			minimumVersion = in.readString();
			supportGooglePlay = in.readByte() != 0;
		}

		public static final Creator<UpdateTip> CREATOR = new Creator<UpdateTip>() {
			@Override
			public UpdateTip createFromParcel(Parcel in) {
				return new UpdateTip(in);
			}

			@Override
			public UpdateTip[] newArray(int size) {
				return new UpdateTip[size];
			}
		};

		public String getMinimumVersion() {
			return minimumVersion;
		}

		public String getUpdateInfo() {
			// Each language getter falls back to the other text when its own is null. For example,
			// with only updateInfoCN set, getUpdateInfo returns that note; the result is null only
			// when both are null.
			return updateInfo == null ? updateInfoCN : updateInfo;
		}

		public String getUpdateInfoCN() {
			return updateInfoCN == null ? updateInfo : updateInfoCN;
		}

		public String getUrl() {
			return url;
		}

		public String getVersion() {
			return version;
		}

		public boolean isForceUpdate(int versionCode) {
			// Forced when the given version code is below the code StringUtils.parseVersion
			// derives from minimumVersion; UpdateManager passes the installed code here.
			return versionCode < StringUtils.parseVersion(minimumVersion);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public UpdateTip setMinimumVersion(String minimumVersion) {
			this.minimumVersion = minimumVersion;
			return this;
		}

		public UpdateTip setSupportGooglePlay(boolean supportGooglePlay) {
			this.supportGooglePlay = supportGooglePlay;
			return this;
		}

		public UpdateTip setUpdateInfo(String updateInfo) {
			this.updateInfo = updateInfo;
			return this;
		}

		public UpdateTip setUpdateInfoCN(String updateInfoCN) {
			this.updateInfoCN = updateInfoCN;
			return this;
		}

		public UpdateTip setUrl(String url) {
			this.url = url;
			return this;
		}

		public UpdateTip setVersion(String version) {
			this.version = version;
			return this;
		}

		public boolean isSupportGooglePlay() {
			return supportGooglePlay;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(updateInfo);
			dest.writeString(updateInfoCN);
			dest.writeString(url);
			dest.writeString(version);
			dest.writeString(minimumVersion);
			dest.writeByte((byte) (supportGooglePlay ? 1 : 0));
		}
	}

	private String id;
	private int platform;
	@Nullable
	private String describe;
	private long createTime;

	public VersionInfoBean() {

	}

	/**
	 * Field order must mirror writeToParcel below.
	 */
	protected VersionInfoBean(Parcel in) {
		id = in.readString();
		platform = in.readInt();
		describe = in.readString();
		createTime = in.readLong();
	}

	public static final Creator<VersionInfoBean> CREATOR = new Creator<VersionInfoBean>() {
		@Override
		public VersionInfoBean createFromParcel(Parcel in) {
			return new VersionInfoBean(in);
		}

		@Override
		public VersionInfoBean[] newArray(int size) {
			return new VersionInfoBean[size];
		}
	};

	public long getCreateTime() {
		return createTime;
	}

	@Nullable
	public String getDescribe() {
		return describe;
	}

	public String getId() {
		return id;
	}

	public int getPlatform() {
		return platform;
	}

	@JSONField(serialize = false)
	public UpdateTip getTips() {
		if (describe == null) {
			return null;
		}
		try {
			return JSON.parseObject(describe, UpdateTip.class);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return null;
		}
	}

	public VersionInfoBean setCreateTime(long createTime) {
		this.createTime = createTime;
		return this;
	}

	public VersionInfoBean setDescribe(@Nullable String describe) {
		this.describe = describe;
		return this;
	}

	public VersionInfoBean setId(String id) {
		this.id = id;
		return this;
	}

	public VersionInfoBean setPlatform(int platform) {
		this.platform = platform;
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeInt(platform);
		dest.writeString(describe);
		dest.writeLong(createTime);
	}
}
