/*
 * Holds a country, province, city and coordinates, set either through chained setters or from an
 * Android Location and Address. getDisplay turns the place names into text relative to the
 * signed-in user's stored location, or to the device address from LocationUtils when that is
 * missing, and caches the result in display. Setting the country, province or city clears that
 * cache; the coordinates play no part in it. Only the five data fields go through Parcel, and
 * display is also kept out of fastjson output, so the text is rebuilt on the next call after
 * either trip.
 */
package com.alvevo.international.model.bean;

import android.location.Address;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alvevo.international.business.user.location.LocationUtils;
import com.alvevo.international.data.account.UserConfig;
import com.alibaba.fastjson.annotation.JSONField;

public class UserLocation implements Parcelable {
    /**
     * Cached result of getDisplay; null means it must be computed again.
     */
    @JSONField(serialize = false)
    private String display;
    private String country;
    private String province;
    private String city;
    private double lat;
    private double lng;

    public UserLocation() {
    }

    /**
     * Place names come from the geocoded Address, and coordinates come from the Location fix.
     */
    public UserLocation(@NonNull Location currentLocation, @NonNull Address address) {
        country = address.getCountryName();
        province = address.getAdminArea();
        city = address.getLocality();
        lat = currentLocation.getLatitude();
        lng = currentLocation.getLongitude();
    }

    public UserLocation setCountry(String country) {
        display = null;
        this.country = country;
        return this;
    }

    public String getCountry() {
        return country;
    }

    public UserLocation setProvince(String province) {
        display = null;
        this.province = province;
        return this;
    }


    public String getProvince() {
        return province;
    }

    public UserLocation setCity(String city) {
        display = null;
        this.city = city;
        return this;
    }


    public String getCity() {
        return city;
    }

    /**
     * Coordinates do not feed getDisplay, so their setters leave the cache alone.
     */
    public UserLocation setLat(double lat) {
        this.lat = lat;
        return this;
    }

    public double getLat() {
        return lat;
    }

    public UserLocation setLng(double lng) {
        this.lng = lng;
        return this;
    }

    public double getLng() {
        return lng;
    }

    // 根据当前用户所在地，省略与之相同的国家/省份部分
    public String getDisplay() {
        // Example: with the reference location in country A and province P, this location as A, Q,
        // city C shows "Q C"; as A, P, C it shows "C"; as B, Q, C it shows "B Q C". A city that is
        // empty or equal to the province is left out. An empty province returns the country
        // without caching. The cached text keeps the reference location from the first call and is
        // not refreshed if that location later changes.
        if (display == null) {
            if (TextUtils.isEmpty(province)) {
                return country;
            }
            User user = UserConfig.getUser();
            String localCountry;
            String localProvince;
            if (user == null || user.getLocation() == null) {
                Address address = LocationUtils.getAddress();
                // With no location to compare against, the full text is returned
                // uncached, so a later call tries again.
                if (address == null) {
                    if (TextUtils.equals(province, city) || TextUtils.isEmpty(city)) {
                        return String.format("%s %s", country, province);
                    }
                    return String.format("%s %s %s", country, province, city);
                }
                localCountry = address.getCountryName();
                localProvince = address.getAdminArea();
                address.getLocality();
            } else {
                UserLocation location = user.getLocation();
                localCountry = location.getCountry();
                localProvince = location.getProvince();
                location.getCity();
            }
            // In a different country all three names are kept; within the same country the country
            // is dropped, and within the same province only the city remains.
            if (!TextUtils.equals(localCountry, country)) {
                if (TextUtils.equals(province, city) || TextUtils.isEmpty(city)) {
                    display = String.format("%s %s", country, province);
                } else {
                    display = String.format("%s %s %s", country, province, city);
                }
            } else if (!TextUtils.equals(localProvince, province)) {
                if (TextUtils.equals(province, city) || TextUtils.isEmpty(city)) {
                    display = province;
                } else {
                    display = String.format("%s %s", province, city);
                }
            } else if (TextUtils.isEmpty(city)) {
                display = province;
            } else {
                display = city;
            }
        }
        return display;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.country);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
    }

    protected UserLocation(Parcel in) {
        this.country = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
    }

    public static final Parcelable.Creator<UserLocation> CREATOR = new Parcelable.Creator<UserLocation>() {
        @Override
        public UserLocation createFromParcel(Parcel source) {
            return new UserLocation(source);
        }

        @Override
        public UserLocation[] newArray(int size) {
            return new UserLocation[size];
        }
    };
}
