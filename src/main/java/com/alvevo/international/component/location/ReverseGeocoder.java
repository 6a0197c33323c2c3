/*
 * Turns coordinates into a country, region and city. The task's doRequest first asks the platform
 * Geocoder for one address and accepts it when its admin area is non-empty. Otherwise it queries
 * GoogleApiGeocoder and builds an Address from the first country, administrative_area_level_1 and
 * locality components it finds. On success the result carries code 200 and the Address under
 * "data"; otherwise it carries code -1.
 */
package com.alvevo.international.component.location;

import android.annotation.SuppressLint;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.BaseApi;
import com.alvevo.international.api.callback.RequestOptions;
import com.alvevo.international.component.location.geocode.GeocodeResponse;
import com.alvevo.international.component.location.geocode.GeocodeResult;
import com.alvevo.international.component.location.geocode.GoogleApiGeocoder;
import com.alvevo.international.model.bean.common.NameValuePair;
import com.alvevo.international.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 反编码获取地址,系统反编码失败时使用谷歌接口
 */
public class ReverseGeocoder extends BaseApi {

    @SuppressLint("StaticFieldLeak")
    public ApiTask reverseGeocode(Location location) {
        RequestOptions options = RequestOptions.create().setNeedLogin(false).setShowLoading(false);
        return new ApiTask(context, options) {

            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> arrayList) {
                List<Address> list = null;
                try {
                    // At most one result is requested. An IOException leaves the list null, and
                    // the request falls through to the web query.
                    list = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    Logger.debug("系统定位反编码完成：result:" + list);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Starts as failure, so every path that returns without setting 200 reports -1.
                result.setCode(-1);
                if (list != null && !list.isEmpty()) {
                    Address address = list.get(0);
                    // An address lacking an admin area is rejected even if its other fields are
                    // set, which sends the request on to the web query.
                    if (!TextUtils.isEmpty(address.getAdminArea())) {
                        result.setCode(200);
                        result.putParcelable("data", address);
                        return result;
                    }
                }
                GeocodeResponse response = null;
                try {
                    GoogleApiGeocoder geocoder = new GoogleApiGeocoder(location.getLatitude(), location.getLongitude(), "YOUR_GOOGLE_API_KEY");
                    // An IOException here leaves response null, and the task returns the -1
                    // result.
                    response = geocoder.setLanguage(Locale.getDefault().getLanguage()).setSensor(true).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (response != null) {
                    Logger.debug(response.toString());
                    String country, province, city;
                    city = province = country = null;
                    GeocodeResult[] results = response.getResults();
                    // The break is tested before each result, so the first result holding a
                    // country component supplies it, while the inner loop keeps the last such
                    // component within that result. For results A (no country), B ("France") and C
                    // ("Spain"), country becomes "France". The two loops below pick province and
                    // city the same way.
                    for (GeocodeResult geocodeResult : results) {
                        if (country != null) {
                            break;
                        }
                        GeocodeResult.AddressComponent[] components = geocodeResult.getAddressComponentsOfType("country");
                        for (GeocodeResult.AddressComponent component : components) {
                            country = component.getLongName();
                        }
                    }
                    results = response.getResults();
                    for (GeocodeResult geocodeResult : results) {
                        if (province != null) {
                            break;
                        }
                        GeocodeResult.AddressComponent[] components = geocodeResult.getAddressComponentsOfType("administrative_area_level_1");
                        for (GeocodeResult.AddressComponent component : components) {
                            province = component.getLongName();
                        }
                    }
                    results = response.getResults();
                    for (GeocodeResult geocodeResult : results) {
                        if (city != null) {
                            break;
                        }

                        GeocodeResult.AddressComponent[] components = geocodeResult.getAddressComponentsOfType("locality");
                        for (GeocodeResult.AddressComponent component : components) {
                            city = component.getLongName();
                        }
                    }
                    Logger.debug("找到地址：%s,%s,%s", country, province, city);
                    // Any one found part is enough. With only a country, an Address with null
                    // admin area and locality is returned with code 200.
                    if (country == null && province == null && city == null) {
                        return result;
                    }
                    // Carries the input coordinates, not any taken from the web response.
                    Address address = new Address(Locale.getDefault());
                    address.setLatitude(location.getLatitude());
                    address.setLongitude(location.getLongitude());
                    address.setCountryName(country);
                    address.setAdminArea(province);
                    address.setLocality(city);
                    result.setCode(200);
                    result.putParcelable("data", address);
                    return result;
                }
                return result;
            }
        };
    }
}
