/*
 * A plain data holder for a distance and cost result: an int success flag plus string values for
 * charge cost, distance, wallet amount, driver fee and check_wallet, each behind a getter and
 * setter.
 */
package com.velleren.user.mandobak.beans;

public class DistanceResponse
{

    /**
     * AddOrderDetails shows the distance and charge cost only when this equals 1; any other value,
     * including the default 0, leaves its text unchanged.
     */
    private int success ;
    /**
     * Amounts stay strings and are concatenated into display text as received, so no parsing or
     * rounding happens here.
     */
    private String charge_cost;
    private String distance ;

    private String wallet_amount ;

    public int getSuccess() { return success; }

    public void setSuccess(int success) { this.success = success; }

    public String getDriver_fee() { return driver_fee; }

    public void setDriver_fee(String driver_fee) { this.driver_fee = driver_fee; }

    private String driver_fee ;

    public String getCharge_cost() { return charge_cost; }

    public void setCharge_cost(String charge_cost) { this.charge_cost = charge_cost; }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getCheck_wallet() {
        return check_wallet;
    }

    public void setCheck_wallet(String check_wallet) {
        this.check_wallet = check_wallet;
    }

    private String check_wallet ;

    public String getWallet_amount() { return wallet_amount; }

    public void setWallet_amount(String wallet_amount) { this.wallet_amount = wallet_amount; }
}
