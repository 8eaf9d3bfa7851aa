/*
 * One type serves both replies. Every count and amount arrives as a string, and only the fields of
 * the reply that was made are filled.
 */
package com.velleren.user.mandobak.beans;

/**
 * Reply of get-setting.php (client: orders_count, balance) and get-driver-wallet-balance.php
 * (driver: number_orders, collection, commission, balance).
 */
public class SettingsResponse
{
    int success ;
    String orders_count ;
    String balance ;
    /**
     * number_orders, collection and commission are the driver fields; orders_count is the
     * client's.
     */
    String number_orders ;
    String collection ;
    String commission ;

    public int getSuccess() { return success; }

    public String getOrders_count() { return orders_count; }

    public String getBalance() { return balance; }

    public String getNumber_orders() { return number_orders; }

    public String getCollection() { return collection; }

    public String getCommission() { return commission; }
}
