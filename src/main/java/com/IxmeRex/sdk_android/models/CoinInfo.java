/*
 * Mutable holder for a single long rfcoin amount, which starts at 0 with the no-argument
 * constructor; toString prints it as CoinInfo{rfcoin=N}.
 */
package com.IxmeRex.sdk_android.models;

public class CoinInfo {
    private long rfcoin;

    public CoinInfo() {
        this.rfcoin = 0;
    }

    public CoinInfo(long rfcoin) {
        this.rfcoin = rfcoin;
    }

    public long getRfcoin() {
        return rfcoin;
    }

    public void setRfcoin(long rfcoin) {
        this.rfcoin = rfcoin;
    }

    @Override
    public String toString() {
        return "CoinInfo{" +
                "rfcoin=" + rfcoin +
                '}';
    }
}
