/*
 * Wraps the logged-in user after a login or registration, next to an int success flag and a
 * message. User carries the profile strings, the online state and four notification setting flags
 * stored as ints. Most fields have a getter and a setter, so a screen can change the stored user
 * in place. date_added and date_of_birth have setters only, so shown code can write them but never
 * reads them back.
 */
package com.velleren.user.mandobak.beans;

/**
 * Reply of login.php, registerations.php and login-mandoob.php.
 */
public class User_response
{
    int success ;
    String message ;
    User user ;

    /**
     * An int flag; the message explains the result to the user.
     */
    public int getSuccess() { return success; }

    public String getMessage() { return message; }

    public User getUser() { return user; }

    /**
     * The logged-in client or driver, as SharedPrefManager stores it.
     */
    public static class User
    {
        /**
         * A string id, sent as client_id in the address requests.
         */
        String id ;
        String name ;
        String email ;
        String phone ;
        /**
         * Stored on the user object like the other profile fields.
         */
        String password ;
        String image ;
        /**
         * Written only through its setter; shown code has no getter for it.
         */
        String date_added ;
        String date_of_birth ;
        /**
         * Driver only: 0 offline, 1 online, 2 on an order.
         */
        int online ;
        /**
         * is_allNotifications, is_messages, is_promotions and is_orderTracking are plain ints,
         * each with its own getter and setter, and shown code gives no fixed range for them.
         */
        int is_allNotifications ;
        int is_messages ;
        int is_promotions ;
        int is_orderTracking ;

        public String getId() { return id; }

        public void setId(String id) { this.id = id; }

        public String getName() { return name; }

        public void setName(String name) { this.name = name; }

        public String getEmail() { return email; }

        public void setEmail(String email) { this.email = email; }

        public String getPhone() { return phone; }

        public void setPhone(String phone) { this.phone = phone; }

        public String getPassword() { return password; }

        public void setPassword(String password) { this.password = password; }

        public String getImage() { return image; }

        public void setImage(String image) { this.image = image; }

        public void setDate_added(String date_added) { this.date_added = date_added; }

        public void setDate_of_birth(String date_of_birth) { this.date_of_birth = date_of_birth; }

        public int getOnline() { return online; }

        public void setOnline(int online) { this.online = online; }

        public int getIs_allNotifications() { return is_allNotifications; }

        public void setIs_allNotifications(int is_allNotifications) { this.is_allNotifications = is_allNotifications; }

        public int getIs_messages() { return is_messages; }

        public void setIs_messages(int is_messages) { this.is_messages = is_messages; }

        public int getIs_promotions() { return is_promotions; }

        public void setIs_promotions(int is_promotions) { this.is_promotions = is_promotions; }

        public int getIs_orderTracking() { return is_orderTracking; }

        public void setIs_orderTracking(int is_orderTracking) { this.is_orderTracking = is_orderTracking; }
    }
}
