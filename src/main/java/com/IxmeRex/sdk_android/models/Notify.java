package com.IxmeRex.sdk_android.models;

/**
 * A notification kept by DatabaseHelper; Gson reads and writes it.
 */
public class Notify {
}
