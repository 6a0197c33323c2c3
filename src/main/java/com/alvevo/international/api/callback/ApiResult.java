/*
 * Carries the outcome of one API call: a status code, a message, a data string and a Bundle of
 * typed extras. Setters return the same instance, so a result can be built in one chained
 * expression. Success is never set directly; it is derived only from the code. A fresh result has
 * code 0 and reports failure until setCode(200) is called. The extras Bundle is created up front,
 * so the put and get methods never see a null Bundle.
 */
package com.alvevo.international.api.callback;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.WorkerThread;

import java.util.ArrayList;

/**
 * 接口调用结果还回类， data通常是序列化对象的Json字符串
 */

public class ApiResult {
    private boolean success;
    private int    code;
    private String message;
    private String data;
    private Bundle extras;

    public ApiResult() {
        extras = new Bundle();
        success = false;
    }

    public ApiResult setCode(int code) {
        this.code = code;
        // success follows the code: setCode(200) gives true, and any other value, such as 1100 or
        // the default 0, gives false.
        this.success = (code == 200);
        return this;
    }

    public ApiResult setMessage(String message) {
        this.message = message;
        return this;
    }

    @WorkerThread
    public ApiResult setData(String data) {
        this.data = data;
        return this;
    }


    public ApiResult putInt(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    public ApiResult putParcelable(String key, Parcelable value) {
        extras.putParcelable(key, value);
        return this;
    }

    public ApiResult putString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public ApiResult putParcelableArrayList(String key, ArrayList<? extends Parcelable> value) {
        extras.putParcelableArrayList(key, value);
        return this;
    }

    public ApiResult putStringArrayList(String key, ArrayList<String> value) {
        extras.putStringArrayList(key, value);
        return this;
    }

    public void putBoolean(String key, boolean value) {
        extras.putBoolean(key, value);
    }

    public ApiResult put(String key, Parcelable value) {
        return putParcelable(key, value);
    }

    public ApiResult put(String key, String value) {
        return putString(key, value);
    }

    public ApiResult put(String key, int value) {
        return putInt(key, value);
    }

    /**
     * Wraps the void putBoolean so that boolean values can still be chained like the other put
     * overloads.
     */
    public ApiResult put(String key, boolean value) {
        putBoolean(key, value);
        return this;
    }

    public ApiResult put(String key, ArrayList<? extends Parcelable> value) {
        return putParcelableArrayList(key, value);
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A missing key reads as 0; use the two-argument form when 0 is also a meaningful stored
     * value.
     */
    public int getInt(String key) {
        return extras.getInt(key, 0);
    }

    public int getInt(String key, int defVal) {
        return extras.getInt(key, defVal);
    }

    /**
     * Unlike getString, this returns null when the key is absent.
     */
    public ArrayList<String> getStringArrayList(String key) {
        return extras.getStringArrayList(key);
    }

    /**
     * A missing key gives an empty string rather than null, so callers can test with isEmpty
     * without a null check.
     */
    public String getString(String key) {
        return extras.getString(key, "");
    }

    public boolean getBoolean(String key, boolean defVal) {
        return extras.getBoolean(key, defVal);
    }

    public <T extends Parcelable> T getParcelable(String key) {
        return extras.getParcelable(key);
    }

    public <T extends Parcelable> ArrayList<T> getParcelableArrayList(String key) {
        return extras.getParcelableArrayList(key);
    }
}
