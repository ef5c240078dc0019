/*
 * Request that deletes the signed-in account; it sends no params, only the stored access token
 * that BaseAPI adds.
 */
package com.IxmeRex.sdk_android.apis;

import android.content.Context;

/**
 * Deletes the signed-in account.
 */
public class DeleteAccountAPI extends BaseAPI {
    public DeleteAccountAPI(Context context) {
        super(context, "delete-account");
    }
}
