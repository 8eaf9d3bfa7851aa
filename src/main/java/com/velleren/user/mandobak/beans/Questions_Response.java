/*
 * Wraps the rating questions next to an int success flag.
 */
package com.velleren.user.mandobak.beans;

import java.util.List;

/**
 * Reply of get-questions.php: the rating questions.
 */
public class Questions_Response
{
    int success ;
    List<Question_Model> questions ;

    public int getSuccess() { return success; }

    public List<Question_Model> getQuestions() { return questions; }

    public static class Question_Model
    {
        /**
         * A rating question carries only this name text.
         */
        String name ;

        public String getName() { return name; }
    }
}
