/*
 * Wraps a key-value preference store from AppPreferencesEnum in a process-wide singleton. It gives
 * typed getters and setters for tokens, user id, login type, user info, notifications and a
 * verification flag. Complex values are stored as JSON strings, with the literal "{}" meaning no
 * value. getUserInfo and getNotifications return null for that marker, and the clear and
 * null-setter paths write it. getInstance(Context) must run once before the no-argument
 * getInstance, which throws otherwise.
 */
package com.IxmeRex.sdk_android.helpers;

import android.content.Context;

import com.IxmeRex.sdk_android.helpers.database.AppKey;
import com.IxmeRex.sdk_android.helpers.database.AppPreferencesEnum;
import com.IxmeRex.sdk_android.models.Notify;
import com.IxmeRex.sdk_android.models.UserInfo;
import com.IxmeRex.sdk_android.models.enums.LoginType;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DatabaseHelper {
    private static volatile DatabaseHelper _instance;

    private final AppPreferencesEnum db;

    /**
     * Throws IllegalArgumentException instead of building an instance, because construction needs
     * a Context. Callers such as the billing service's launchBillingFlow depend on an earlier
     * getInstance(Context) call.
     */
    public static DatabaseHelper getInstance() {
        if (_instance == null) {
            throw new IllegalArgumentException("Should use getInstance(Context) at least once before using this method.");
        }
        return _instance;
    }

    /**
     * Creates the instance on the first call and ignores the context on every later call, so the
     * store is built from the first caller's context.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (_instance == null) {
            _instance = new DatabaseHelper(context);
        }
        return _instance;
    }

    private DatabaseHelper(Context context) {
        db = AppPreferencesEnum.getInstance(context);
    }

    //region Access Token
    public void setAccessToken(String accessToken) {
        db.put(AppKey.ACCESS_TOKEN, accessToken);
    }

    public String getAccessToken() {
        return db.getString(AppKey.ACCESS_TOKEN, "");
    }
    //endregion

    //region Refresh Token
    public void setRefreshToken(String refreshToken) {
        db.put(AppKey.REFRESH_TOKEN, refreshToken);
    }

    public String getRefreshToken() {
        return db.getString(AppKey.REFRESH_TOKEN, "");
    }
    //endregion

    //region userId
    public void setUserId(int userId) {
        db.put(AppKey.USER_ID, userId);
    }

    public int getUserId() {
        // Returns -1 when no user id has been saved.
        return db.getInt(AppKey.USER_ID, -1);
    }
    //endregion

    //region loginType
    public void setLoginType(LoginType loginType) {
        db.put(AppKey.LOGIN_TYPE, loginType.toString());
    }

    public LoginType getLoginType() {
        // With nothing stored, the default NEXT_ID string is parsed, so the result is NEXT_ID; the
        // value round-trips through LoginType.toString and LoginType.fromString.
        return LoginType.fromString(db.getString(AppKey.LOGIN_TYPE, LoginType.NEXT_ID.toString()));
    }
    //endregion

    //region UserInfo
    public void setUserInfo(UserInfo user) {
        // Null is stored as the "{}" marker so that getUserInfo reports no user. Otherwise the
        // text from UserInfo.toString is stored, and getUserInfo parses it back with Gson, so that
        // text must be JSON of UserInfo's shape.
        if (user == null) {
            db.put(AppKey.AUTH, "{}");
        } else {
            db.put(AppKey.AUTH, user.toString());
        }
    }

    public UserInfo getUserInfo() {
        try {
            Gson gson = new Gson();
            String userInfo = db.getString(AppKey.AUTH, "{}");
            // The "{}" marker is checked before parsing, so an empty record yields null instead of
            // a UserInfo with no fields set; parse errors are caught below and also yield null.
            if (userInfo.contentEquals("{}")) {
                return null;
            }

            return gson.fromJson(userInfo, UserInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void clearUserInfo() {
        db.put(AppKey.AUTH, "{}");
    }
    //endregion

    //region Notifications
    public void setNotification(ArrayList<Notify> notify) {
        if (notify == null) {
            db.put(AppKey.NOTIFY, "{}");
        } else {
            Gson gson = new Gson();
            db.put(AppKey.NOTIFY, gson.toJson(notify));
        }
    }

    /**
     * Read-modify-write of the whole list: the stored JSON is parsed, the item is appended and the
     * full list is written back. A null notify leaves storage unchanged, and a missing or
     * unreadable list starts a new one.
     */
    public void addNotification(Notify notify) {
        ArrayList<Notify> notifies = getNotifications();
        if (notify != null) {
            if (notifies == null) {
                notifies = new ArrayList<>();
            }

            notifies.add(notify);
            Gson gson = new Gson();
            db.put(AppKey.NOTIFY, gson.toJson(notifies));
        }
    }

    public ArrayList<Notify> getNotifications() {
        try {
            Gson gson = new Gson();
            String notifications = db.getString(AppKey.NOTIFY, "{}");
            if (notifications.contentEquals("{}")) {
                return null;
            }

            // The anonymous TypeToken subclass keeps the generic ArrayList<Notify> type, which
            // Gson needs to build Notify elements rather than generic maps.
            Type type = new TypeToken<ArrayList<Notify>>() {
            }.getType();
            return gson.fromJson(notifications, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void clearNotifications() {
        db.put(AppKey.NOTIFY, "{}");
    }
    //endregion

    //region NeedVerification
    public void setNeedVerification(boolean needVerification) {
        db.put(AppKey.NEED_VERIFICATION, needVerification);
    }

    public boolean getNeedVerification() {
        return db.getBoolean(AppKey.NEED_VERIFICATION, false);
    }

    public void clearNeedVerification() {
        db.put(AppKey.NEED_VERIFICATION, false);
    }
    //endregion

    public void clearDatabase() {
        db.clear();
    }

}
