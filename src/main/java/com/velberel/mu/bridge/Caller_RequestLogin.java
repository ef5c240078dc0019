/*
 * Waits for a successful login through GameSDK.loginCallBack. It then fills the incoming request
 * JSON with the user's id, name and access token, resumes Unity and sends the object back with
 * notifyUnity. The success text comes from a string resource and is also shown as a short toast.
 */
package com.velberel.mu.bridge;

import android.widget.Toast;

import com.IxmeRex.sdk_android.GameSDK;
import com.IxmeRex.sdk_android.LoginCallBack;
import com.IxmeRex.sdk_android.R;
import com.IxmeRex.sdk_android.models.UserLogin;
import com.velberel.mu.bridge.caller.Caller_RequestLoginBase;

import org.json.JSONException;
import org.json.JSONObject;

public class Caller_RequestLogin extends Caller_RequestLoginBase {

    @Override
    protected JSONObject getData(JSONObject obj) {
        // Adds a fixed "code" string to whatever the base class builds. A JSONException is only
        // printed, and the data is returned either way.
        JSONObject data = super.getData(obj);
        try {
            data.put("code", "alpha code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public void execute(JSONObject object) {
        login(object);
    }

    private void login(JSONObject object) {
        GameSDK.getInstance().loginCallBack(new LoginCallBack() {
            @Override
            public void LoginThanhCong(UserLogin user_data) {
                String msg = getActivity().getString(R.string.SIGN_IN_login_success);
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                try {
                    // The user id fills both Channel_userid and open_id, and the user name fills
                    // both nickname and username. "Code" is capitalized here, unlike the "code"
                    // key set in getData.
                    object.put("Channel_id", 1);
                    object.put("Channel_name", "ixmerex");
                    object.put("Channel_userid", user_data.getUserId());
                    object.put("Code", 0);
                    object.put("Msg", msg);
                    object.put("nickname", user_data.getUserName());
                    object.put("token", user_data.getAccessToken());
                    object.put("open_id", user_data.getUserId());
                    object.put("username", user_data.getUserName());

                    getActivity().OnResumeUnity();
                    notifyUnity(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void LoginThatBai(String message) {
            }
        });
    }
}
