/*
 * Validates user input for registration and profile screens and checks whether Google Play is
 * available. Each validate method tests its input in a fixed order. For the first check that
 * fails, it shows an error toast through ToastHelper and returns false; it returns true only when
 * every check passes, so the user sees at most one message per call. The methods hold no state and
 * need no call order, but checkPlayServices needs a live activity to host its dialog.
 */
package com.alvevo.international.util;

import android.app.Dialog;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.component.pay.google.GoogleBilling;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.widget.toast.ToastHelper;
import com.google.android.gms.common.GoogleApiAvailability;

public class ValidationUtils {
  /**
   * Does anything only when GoogleBilling reports Play unavailable. It then asks
   * GoogleApiAvailability for the status code and shows the matching error dialog, whose cancel
   * listener sends the activity back.
   */
  public static void checkPlayServices(final BaseActivity activity) {
    if (!GoogleBilling.isGooglePlayAvailable(activity)) {
      final GoogleApiAvailability gmsServiceAvailability = GoogleApiAvailability.getInstance();
      int resultCode = gmsServiceAvailability.isGooglePlayServicesAvailable(activity);
      // getErrorDialog returns null for a status the user cannot resolve, which is why the dialog
      // is null-checked before showing; request code 0 is passed for any resolution activity it
      // starts.
      final Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, resultCode, 0, di -> {
        activity.onBackPressed();
      });
      if (dialog != null) {
        // A touch outside cannot dismiss the dialog, so leaving it goes through cancel and
        // therefore through onBackPressed.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
      }
    }
  }

  @Nullable public static boolean validateDegree(int degree, String desc) {
    // Degree is checked before the description. Degree 0 with an empty description fails on the
    // description, while -1 fails on degree whatever the description holds.
    if (degree < 0) {
      ToastHelper.showError(R.string.degree_select_error);
      return false;
    } else if (TextUtils.isEmpty(desc)) {
      ToastHelper.showError(R.string.degree_input_error);
      return false;
    }

    return true;
  }

  /**
   * user must not be null. Choice fields such as sex, income, drink, smoke and pet fail only when
   * negative, so 0 passes; height and weight must be above zero.
   */
  public static boolean validateUserProfile(User user) {
    String nick = user.getNick();
    if (StringUtils.isEmpty(nick)) {
      ToastHelper.showError(R.string.toast_info_nick_null);
      return false;
    } else if (user.getLocation() == null) {
      ToastHelper.showError(R.string.toast_reg_info_location_error);
      return false;
    } else if (user.getSex() < 0) {
      ToastHelper.showError(R.string.toast_passport_sex_error);
      return false;
    } else if (user.getBornTime() == -1) {
      ToastHelper.showError(R.string.toast_input_born_error);
      return false;
    } else if (user.getIncome() < 0) {
      ToastHelper.showError(R.string.toast_info_income_null);
      return false;
    } else if (user.getHeight() <= 0) {
      ToastHelper.showError(R.string.toast_info_height_null);
      return false;
    } else if (user.getWeight() <= 0) {
      ToastHelper.showError(R.string.toast_info_weight_null);
      return false;
    } else if (TextUtils.isEmpty(user.getProfession())) {
      ToastHelper.showError(R.string.toast_input_profession_error);
      return false;
    } else if (user.getDrink() < 0) {
      ToastHelper.showError(R.string.toast_input_drink_error);
      return false;
    } else if (user.getSmoke() < 0) {
      ToastHelper.showError(R.string.toast_input_smoke_error);
      return false;
    } else if (user.getPet() < 0) {
      ToastHelper.showError(R.string.toast_input_pet_error);
      return false;
    }
    return true;
  }

  public static boolean validatePassword(String password) {
    if (!StringUtils.isValidPassword(password)) {
      ToastHelper.showError(R.string.toast_reg_password_invalid);
      return false;
    }
    return true;
  }

  public static boolean validatePasswordMatch(String password, String authPassword) {
    // password must be non-null, or equals throws; a null authPassword counts as a mismatch. The
    // comparison is exact, so case and spaces matter.
    if (!password.equals(authPassword)) {
      ToastHelper.showError(R.string.toast_reg_password_auth_invalid);
      return false;
    }
    return true;
  }

  /**
   * Runs the same checks in the same order as validateUserProfile, but without the location check,
   * and with a child check between income and height.
   */
  public static boolean validateUserProfileWithMarriage(User user) {
    String nick = user.getNick();
    if (StringUtils.isEmpty(nick)) {
      ToastHelper.showError(R.string.toast_info_nick_null);
      return false;
    } else if (user.getSex() < 0) {
      ToastHelper.showError(R.string.toast_passport_sex_error);
      return false;
    } else if (user.getBornTime() == -1) {
      ToastHelper.showError(R.string.toast_input_born_error);
      return false;
    } else if (user.getIncome() < 0) {
      ToastHelper.showError(R.string.toast_info_income_null);
      return false;
    } else if (user.getMarriage() > 0 && user.getHasChild() < 0) {
      ToastHelper.showError(R.string.toast_info_has_child_null);
      return false;
    } else if (user.getHeight() <= 0) {
      ToastHelper.showError(R.string.toast_info_height_null);
      return false;
    } else if (user.getWeight() <= 0) {
      ToastHelper.showError(R.string.toast_info_weight_null);
      return false;
    } else if (TextUtils.isEmpty(user.getProfession())) {
      ToastHelper.showError(R.string.toast_input_profession_error);
      return false;
    } else if (user.getDrink() < 0) {
      ToastHelper.showError(R.string.toast_input_drink_error);
      return false;
    } else if (user.getSmoke() < 0) {
      ToastHelper.showError(R.string.toast_input_smoke_error);
      return false;
    } else if (user.getPet() < 0) {
      ToastHelper.showError(R.string.toast_input_pet_error);
      return false;
    }
    return true;
  }


  public static boolean validateEmail(String email) {
    if (!StringUtils.isValidEmail(email)) {
      ToastHelper.showError(R.string.toast_reg_mail_invalid);
      return false;
    }
    return true;
  }

  public static boolean validatePhone(String countryCode, String phone) {
    // The country code is normalized before matching, while the phone number is passed unchanged.
    countryCode = StringUtils.normalizePhone(countryCode);

    if (!StringUtils.matchesPhone(phone, countryCode)) {
      ToastHelper.showError(R.string.toast_reg_phone_invalid);
      return false;
    }
    return true;
  }

  public static boolean validateAuthCode(String authCode) {
    if (!StringUtils.isValidAuthCode(authCode)) {
      ToastHelper.showError(R.string.toast_reg_auth_code_invalid);
      return false;
    }
    return true;
  }

  public static boolean validateInviteCode(String code) {
    // TextUtils.isEmpty treats null and zero length alike, so both fail; a code made only of
    // spaces passes.
    if (TextUtils.isEmpty(code)) {
      ToastHelper.showError(R.string.toast_invite_code_empty);
      return false;
    }
    return true;
  }
}
