/*
 * Stores the login form's area code, phone number and email in the "LoginConfig" preference file,
 * and records when a phone or mail verification code was last sent so the screen can show a resend
 * countdown. Each send time is kept in a static field that is loaded from preferences on the first
 * countdown call, and a mark method updates both the field and the stored value. Times come from
 * SystemClock.elapsedRealtime.
 */
package com.alvevo.international.data.account;

import android.os.SystemClock;

import com.alvevo.international.util.PrefsUtil;
import com.alvevo.international.util.StringUtils;

public class LoginConfig {

    /**
     * Null means not yet read from preferences; 0 means no send is recorded.
     */
    private static Long authSentAt;
    private static Long mailSentAt;

    public static String getAreaCode() {
        return PrefsUtil.getString("LoginConfig", "areaCode", "+1");
    }

    public static void setAreaCode(String code) {
        PrefsUtil.putString("LoginConfig", "areaCode", code);
    }

    public static String getPhoneNumber() {
        return PrefsUtil.getString("LoginConfig", "phoneNumber", "");
    }

    public static void setPhoneNumber(String number) {
        PrefsUtil.putString("LoginConfig", "phoneNumber", number);
    }

    public static String getEmail() {
        return PrefsUtil.getString("LoginConfig", "email", "");
    }

    public static void setEmail(String email) {
        // An empty email is ignored, so the last saved value stays.
        if(StringUtils.isNotEmpty(email)) {
            PrefsUtil.putString("LoginConfig", "email", email);
        }
    }

    public static int getAuthCodeCountdown() {
        if (authSentAt == null) {
            authSentAt = PrefsUtil.getLong("LoginConfig", "authCode", 0);
        }
        if (authSentAt != 0) {
            long diff = SystemClock.elapsedRealtime() - authSentAt;
            // elapsedRealtime restarts at boot, so a value saved before a reboot can be larger
            // than the current clock.
            if (diff < 0) {
                // elapsed time went backwards; drop the stale timestamp
                authSentAt = 0L;
                PrefsUtil.removePref("LoginConfig", "authCode");
            } else if (diff <= 59000) {
                // Seconds left out of 59, e.g. diff 12500 ms gives 12.5, floored to 12, so 47 is
                // returned; diff 59000 gives 0.
                return (int) (59 - Math.floor(diff / 1000.0f));
            }
        }
        return 0;
    }

    public static void markAuthCodeSent() {
        authSentAt = SystemClock.elapsedRealtime();
        PrefsUtil.putLong("LoginConfig", "authCode", authSentAt);
    }

    /**
     * Same countdown as getAuthCodeCountdown, kept under its own "mailCode" key and field.
     */
    public static int getMailCodeCountdown() {
        if (mailSentAt == null) {
            mailSentAt = PrefsUtil.getLong("LoginConfig", "mailCode", 0);
        }
        if (mailSentAt != 0) {
            long diff = SystemClock.elapsedRealtime() - mailSentAt;
            if (diff < 0) {
                // elapsed time went backwards; drop the stale timestamp
                mailSentAt = 0L;
                PrefsUtil.removePref("LoginConfig", "mailCode");
            } else if (diff <= 59000) {
                return (int) (59 - Math.floor(diff / 1000.0f));
            }
        }
        return 0;
    }

    public static void markMailCodeSent() {
        mailSentAt = SystemClock.elapsedRealtime();
        PrefsUtil.putLong("LoginConfig", "mailCode", mailSentAt);
    }
}
