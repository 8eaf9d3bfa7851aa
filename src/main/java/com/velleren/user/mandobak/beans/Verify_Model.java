package com.velleren.user.mandobak.beans;

/**
 * Reply of phone-verification.php; code is the one sent to the phone.
 */
public class Verify_Model
{
    int success ;
    String message ;
    String code ;

    public int getSuccess() { return success; }

    public String getMessage() { return message; }

    public String getCode() { return code; }
}
