package com.velberel.mu.bridge;

import com.IxmeRex.sdk_android.apis.GetCoinAPI;
import com.IxmeRex.sdk_android.apis.listener.CoinResponseListener;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.velberel.mu.bridge.interfaces.BridgeComponent;
import com.velberel.mu.bridge.interfaces.IBridgeCaller;

import org.json.JSONObject;

public class Caller_RequestBalance extends BridgeComponent implements IBridgeCaller {

    @Override
    public void execute(JSONObject json) {
        String access = DatabaseHelper.getInstance().getAccessToken();

        // An empty access token replies 0 without making the coin request.
        if(access.isEmpty()) {
            sendResponse(json,0);
            return;
        }

        GetCoinAPI balanceAPI = new GetCoinAPI(getActivity());

        balanceAPI.setListener(new CoinResponseListener() {
            @Override public void onSuccess(long balance) {
                // The long balance is cast to int, so values beyond the int range wrap around.
                sendResponse(json,(int)balance);
            }

            @Override public void onError(String error) {
                // Errors also reply with a balance of 0.
                sendResponse(json,0);
            }
        });
        balanceAPI.Request();

    }

    private void sendResponse(JSONObject json,int balance){
        try {
            // Any failure while adding the value or notifying Unity is swallowed.
            json.put("value", balance);
            notifyUnity(json);
        }catch (Exception e){

        }

    }
}
