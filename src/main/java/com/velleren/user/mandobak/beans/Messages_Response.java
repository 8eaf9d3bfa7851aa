package com.velleren.user.mandobak.beans;

import java.util.ArrayList;

/**
 * Reply of get-chat.php and add-chat.php, read by the client and the driver chat.
 */
public class Messages_Response
{
    ArrayList<Messages_Model> chats ;

    public ArrayList<Messages_Model> getChats() { return chats; }

    public static class Messages_Model
    {
        String id ;
        String message ;
        /**
         * "1" for text; otherwise message holds the voice file's URL.
         */
        String message_type ;
        /**
         * "1" sent by the client, "2" by the driver.
         */
        String from_type ;
        String client_name ;
        String client_image ;
        String mandoob_name ;
        String mandoob_image ;
        String date_added ;

        public String getId() { return id; }

        public void setId(String id) { this.id = id; }

        public String getMessage() { return message; }

        public void setMessage(String message) { this.message = message; }

        public String getMessage_type() { return message_type; }

        public String getFrom_type() { return from_type; }

        public String getClient_name() { return client_name; }

        public String getClient_image() { return client_image; }

        public String getMandoob_name() { return mandoob_name; }

        public String getMandoob_image() { return mandoob_image; }

        public String getDate_added() { return date_added; }
    }
}
