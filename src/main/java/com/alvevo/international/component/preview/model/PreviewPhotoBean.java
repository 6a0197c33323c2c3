/*
 * Holds one previewable image: its uri, an optional thumbnail, a GIF flag and pixel dimensions,
 * and lets it travel through an Android Parcel. Width and height stay -1 until a constructor,
 * setter or parcel sets them. Equality and hash code use only the uri, so two beans with the same
 * uri but a different thumb or size count as equal. The parcel constructor must read fields in the
 * same order writeToParcel writes them: uri, thumb, GIF byte, width, height.
 */
package com.alvevo.international.component.preview.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.ImageUtils;
import com.alvevo.international.util.StringUtils;

public class PreviewPhotoBean implements Parcelable {

  private String uri;

  private String thumb;

  private boolean isGif;

  /**
   * -1 marks an unknown dimension; only the five-argument constructor, setWidth/setHeight or a
   * parcel replaces it.
   */
  private int width = -1;

  private int height = -1;


  public PreviewPhotoBean() {
  }

  public PreviewPhotoBean(String uri) {
    this.uri = uri;

    // Leaves isGif false and skips the GIF check when the uri is null, empty or rejected by
    // FileUtils.isEmptyPath.
    if (uri == null || StringUtils.isEmpty(uri) || FileUtils.isEmptyPath(uri)) {
      return;
    }

    isGif = ImageUtils.isGifFile(uri);
  }

  public PreviewPhotoBean(String uri, boolean isGif) {
    this.uri = uri;
    this.isGif = isGif;
  }

  public PreviewPhotoBean(String uri, String thumb, boolean isGif) {
    this.uri = uri;
    this.thumb = thumb;
    this.isGif = isGif;
  }

  public PreviewPhotoBean(String uri, String thumb, boolean isGif, int width, int height) {
    this.uri = uri;
    this.thumb = thumb;
    this.isGif = isGif;
    this.width = width;
    this.height = height;
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; changing one order without the
   * other would shift every later value.
   */
  protected PreviewPhotoBean(Parcel in) {
    this.uri = in.readString();
    this.thumb = in.readString();
    // The GIF flag travels as a byte, and any nonzero value reads back as true.
    this.isGif = in.readByte() != 0;
    this.width = in.readInt();
    this.height = in.readInt();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    PreviewPhotoBean that = (PreviewPhotoBean) o;

    // Compares uri alone, with two null uris counting as equal.
    return uri != null ? uri.equals(that.uri) : that.uri == null;

  }

  public int getHeight() {
    return height;
  }

  public String getThumb() {
    return thumb;
  }

  public String getUri() {
    return uri;
  }

  public int getWidth() {
    return width;
  }

  @Override
  public int hashCode() {
    // Hashes uri alone so it agrees with equals; a null uri hashes to 0.
    return uri != null ? uri.hashCode() : 0;
  }

  public boolean isGif() {
    return isGif;
  }

  public void setGif(boolean gif) {
    isGif = gif;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setThumb(String thumb) {
    this.thumb = thumb;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.uri);
    dest.writeString(this.thumb);
    dest.writeByte(this.isGif ? (byte) 1 : (byte) 0);
    dest.writeInt(this.width);
    dest.writeInt(this.height);
  }

  /**
   * Parcelable requires this static CREATOR to rebuild beans and arrays of them from a Parcel.
   */
  public static final Parcelable.Creator<PreviewPhotoBean> CREATOR = new Parcelable.Creator<PreviewPhotoBean>() {
    @Override
    public PreviewPhotoBean createFromParcel(Parcel source) {
      return new PreviewPhotoBean(source);
    }

    @Override
    public PreviewPhotoBean[] newArray(int size) {
      return new PreviewPhotoBean[size];
    }
  };

}
