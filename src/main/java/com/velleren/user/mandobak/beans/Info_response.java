/*
 * Holds the app's phone and email as strings, inside a nested Info object, next to an int success
 * flag.
 */
package com.velleren.user.mandobak.beans;

/**
 * Reply of app_info.php: the app's contact details.
 */
public class Info_response
{
    int success ;
    Info info ;

    public int getSuccess() { return success; }

    public Info getInfo() { return info; }

    public static class Info
    {
        String phone ;
        String email ;

        public String getPhone() { return phone; }

        public String getEmail() { return email; }
    }
}
