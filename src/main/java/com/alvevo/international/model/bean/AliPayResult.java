/*
 * Splits a payment result string into status, result and memo values and carries them across
 * components as a Parcelable. The string holds semicolon-separated segments, each written as
 * key={value}, and toString writes the three values back in that form.
 */
package com.alvevo.international.model.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AliPayResult implements Parcelable {

    public static final Creator<AliPayResult> CREATOR = new Creator<AliPayResult>() {
        @Override
        public AliPayResult createFromParcel(Parcel in) {
            return new AliPayResult(in);
        }

        @Override
        public AliPayResult[] newArray(int size) {
            return new AliPayResult[size];
        }
    };
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * Reads resultStatus, result and memo in that order, which must match writeToParcel.
     */
    protected AliPayResult(Parcel in) {
        resultStatus = in.readString();
        result = in.readString();
        memo = in.readString();
    }

    /**
     * A null or empty string leaves all three fields null. Otherwise each segment is checked
     * against each key prefix, and a match has its value extracted.
     */
    public AliPayResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            String[] split = result.split(";");
            for (String temp : split) {
                if (temp.startsWith("resultStatus")) {
                    resultStatus = gatValue(temp, "resultStatus");
                }
                if (temp.startsWith("result")) {
                    this.result = gatValue(temp, "result");
                }
                if (temp.startsWith("memo")) {
                    memo = gatValue(temp, "memo");
                }
            }
        }
    }

    /**
     * Returns the text between the first "key={" and the last closing brace of the segment, so
     * "memo={ok}" yields "ok".
     */
    private String gatValue(String content, String key) {
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(),
                content.lastIndexOf("}"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resultStatus);
        dest.writeString(result);
        dest.writeString(memo);
    }
}
