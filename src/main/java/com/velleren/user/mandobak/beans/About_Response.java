/*
 * Holds the about content and the terms text, each inside its own nested type, next to an int
 * success flag.
 */
package com.velleren.user.mandobak.beans;

import java.util.List;

/**
 * Reply of get_about.php (about list) and get-terms-conditions.php (terms object).
 */
public class About_Response
{
    int success ;
    /**
     * Each entry holds a content string and an image string.
     */
    List<About_Model> about ;
    /**
     * A single terms object that wraps one terms string.
     */
    Terms_Model terms ;

    public int getSuccess() { return success; }

    public List<About_Model> getAbout() { return about; }

    public Terms_Model getTerms() { return terms; }

    public static class About_Model
    {
        String content ;
        String image ;

        public String getContent() { return content; }

        public String getImage() { return image; }
    }

    public static class Terms_Model
    {
        String terms ;

        public String getTerms() { return terms; }
    }
}
