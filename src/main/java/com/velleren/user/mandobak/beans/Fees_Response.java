/*
 * Holds a fee and a total, both as strings, next to an int success flag.
 */
package com.velleren.user.mandobak.beans;

public class Fees_Response
{
    int success ;
    String total_money ;
    String fees ;

    public int getSuccess() { return success; }

    public String getTotal_money() { return total_money; }

    public String getFees() { return fees; }
}
