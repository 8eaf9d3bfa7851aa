/*
 * A plain data holder with three int fields (exist, success, hase_orders) and three String fields
 * (client_id, message, verify), each read and written through a getter and setter that does no
 * checks or conversion.
 */
package com.velleren.user.mandobak.beans;

public class Check_Model
{
    /**
     * Fields are package-private, so classes in the beans package can read them directly,
     * bypassing the getters; unset ints read as 0 and unset strings as null.
     */
    int exist ;
    String client_id ;
    String message ;
    String verify ;
    int success ;
    int hase_orders ;

    public int getHase_orders() { return hase_orders; }

    public void setHase_orders(int hase_orders) { this.hase_orders = hase_orders; }

    public String getVerify() { return verify; }

    public void setVerify(String verify) { this.verify = verify; }

    public String getClient_id() { return client_id; }

    public void setClient_id(String client_id) { this.client_id = client_id; }

    public int getExist() { return exist; }

    public void setExist(int exist) { this.exist = exist; }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }

    public int getSuccess() { return success; }

    public void setSuccess(int success) { this.success = success; }
}
