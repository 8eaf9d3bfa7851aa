/*
 * A minimal reply that carries only an int success flag and a message string.
 */
package com.velleren.user.mandobak.beans;

public class Login_response
{
    int success ;
    String message ;

    public int getSuccess() { return success; }

    public String getMessage() { return message; }
}
