package com.IxmeRex.sdk_android.models.enums;

/**
 * How the stored session was signed in.
 */
public enum LoginType {
    NEXT_ID;

    /**
     * Unknown names fall back to NEXT_ID.
     */
    public static LoginType fromString(String name) {
        for (LoginType type : values()) {
            if (type.toString().equals(name)) {
                return type;
            }
        }
        return NEXT_ID;
    }
}
