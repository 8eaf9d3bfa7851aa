/*
 * One type serves both notification replies. Each model has four string fields, and only the pair
 * its reply sends is filled, so for any notification the other two stay unset.
 */
package com.velleren.user.mandobak.beans;

import java.util.ArrayList;

/**
 * Reply of get-notify.php (client: text, date) and get-mandoob-notification.php (driver: title,
 * date_added).
 */
public class Notifications_Response
{
    int success ;
    ArrayList<Notification_Model> notifications ;

    public int getSuccess() { return success; }

    public ArrayList<Notification_Model> getNotifications() { return notifications; }

    /**
     * Readers must use getText and getDate for client notifications and getTitle and getDate_added
     * for driver notifications.
     */
    public static class Notification_Model
    {
        String text ;
        String date ;
        String title ;
        String date_added ;

        public String getText() { return text; }

        public String getDate() { return date; }

        public String getTitle() { return title; }

        public String getDate_added() { return date_added; }
    }
}
