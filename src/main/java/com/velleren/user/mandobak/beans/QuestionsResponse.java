/*
 * Wraps the list of common questions next to an int success flag; each entry is a Question.
 */
package com.velleren.user.mandobak.beans;

import java.util.List;

/**
 * Reply of get-common-questions.php.
 */
public class QuestionsResponse
{
    int success ;
    List<Question> questions ;

    public int getSuccess() { return success; }

    public List<Question> getQuestions() { return questions; }
}
