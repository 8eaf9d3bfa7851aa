/*
 * One common question: a title and its content text.
 */
package com.velleren.user.mandobak.beans;

public class Question
{
    String title ;
    String content ;

    public String getTitle() { return title; }

    public String getContent() { return content; }
}
