package com.app.iTrackFMS.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.model.LoginResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fills the signed-in user's block (layout_user_info) on the home and settings screens.
 */
public class UserInfo {

    Activity activity;
    View layUserInfo;

    public UserInfo(Activity activity, View layUserInfo) {
        this.activity = activity;
        this.layUserInfo = layUserInfo;
    }

    public void showUserInfo() {
        LoginResponse user = SharedPrefsHelper.getInstance().getUser();
        ((TextView) layUserInfo.findViewById(R.id.tvUserInfoName)).setText(user.name);
        ((TextView) layUserInfo.findViewById(R.id.tvUserInfoUsername)).setText(user.username);
        ((TextView) layUserInfo.findViewById(R.id.tvUserInfoCompany)).setText(user.company_name);
        // lastLogin is in seconds, like the other times the server sends.
        ((TextView) layUserInfo.findViewById(R.id.tvUserInfoLastLogin)).setText(new SimpleDateFormat(DATA.getDateTimeFmt()).format(new Date(user.lastLogin * 1000)));
    }
}
