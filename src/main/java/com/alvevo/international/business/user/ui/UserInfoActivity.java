/*
 * Lists another user's profile as name/value rows built from the User passed in the user intent
 * extra. initViews reads the extra and finishes the activity when it is absent. Otherwise
 * populateInfo appends one inflated row per field through addInfoItem, in a fixed order. Fields
 * with a negative code are skipped, as are weight and marriage values of zero or below, while
 * nick, age, height and profession are always listed.
 */
package com.alvevo.international.business.user.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.widget.font.TextView;

/**
 * Others user info page.
 */
public class UserInfoActivity extends BaseActivity {
    private User user;
    private ViewGroup infoContainer;
    private LayoutInflater inflater;

    /**
     * Rows are inflated against the container without attaching and then appended, so they appear
     * in call order; inflater must already be set, which initViews does first.
     */
    private void addInfoItem(@StringRes int name, String value) {
        View itemView = inflater.inflate(R.layout.item_user_info, infoContainer, false);
        TextView nameView = itemView.findViewById(R.id.tv_name);
        TextView valueView = itemView.findViewById(R.id.tv_value);
        nameView.setText(getString(name));
        valueView.setText(value);
        infoContainer.addView(itemView);
    }

    private void initInfoViews() {
        infoContainer = findViewById(R.id.layout_info);

        populateInfo();
    }

    private void populateInfo() {
        addInfoItem(R.string.str_nick, user.getNick());
        // income
        if (user.getIncome() >= 0) {
            addInfoItem(R.string.base_info_income, ProfileUtils.getIncomeName(user.getIncome()));
        }
        // age
        addInfoItem(R.string.str_age, activity.getResources().getString(R.string.unit_age, String.valueOf(user.getAge())));
        // height
        addInfoItem(R.string.str_height, user.getHeight() + "cm");
        // weight
        if (user.getWeight() > 0) {
            // Weight is listed only when positive, e.g. 55 becomes 55kg.
            addInfoItem(R.string.str_weight, user.getWeight() + "kg");
        }
        // constellation
        if (user.getConstellation() >= 0) {
            addInfoItem(R.string.str_constellation, ProfileUtils.getConstellationName(user.getConstellation()));
        }
        // address
        if (user.getAddress() >= 0) {
            String[] names = ProfileUtils.getDistrictNames(user.getAddress());
            // The first two district names are joined with a space.
            addInfoItem(R.string.base_info_location, names[0] + " " + names[1]);
        }
        // birthplace
        if (user.getBirthPlace() >= 0) {
            addInfoItem(R.string.base_info_birthPlace, ProfileUtils.getCityName(user.getBirthPlace()));
        }
        // profession
        addInfoItem(R.string.base_info_profession, ProfileUtils.getProfessionText(user));
        // expect marry time
        if (user.getExpectMarryTime() >= 0) {
            addInfoItem(R.string.base_info_expect_marry_time, ProfileUtils.getExpectMarryTime(user.getExpectMarryTime()));
        }
        // marriage and children
        if (user.getMarriage() > 0) {
            // The children row appears only together with a positive marriage value.
            addInfoItem(R.string.base_info_marriage, ProfileUtils.getMarriageName(user.getMarriage()));
            addInfoItem(R.string.base_info_children, ProfileUtils.getHasOrNoName(user.getHasChild()));
        }

        // single child
        if (user.getSingleChild() >= 0) {
            addInfoItem(R.string.base_info_single_child, ProfileUtils.getYesNoText(user.getSingleChild()));
        }

        // drink
        if (user.getDrink() >= 0) {
            addInfoItem(R.string.base_info_drink, ProfileUtils.getHabitName(user.getDrink()));
        }

        // smoke

        if (user.getSmoke() >= 0) {
            addInfoItem(R.string.base_info_smoke, ProfileUtils.getHabitName(user.getSmoke()));
        }

        // pet

        if (user.getPet() >= 0) {
            addInfoItem(R.string.user_edit_pet_title, ProfileUtils.getPetTypeName(user.getPet()));
        }

        // faith
        if (user.getFaith() >= 0) {
            addInfoItem(R.string.base_info_faith, ProfileUtils.getFaithName(user.getFaith()));
        }
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Without the extra there is nothing to display, so the page closes before any view is
        // built.
        user = getIntent().getParcelableExtra("user");
        if (user == null) {
            finish();
        } else {
            inflater = getLayoutInflater();

            initInfoViews();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade-left transition is applied after the default back handling.
        fadeLeftTransition();
    }
}
