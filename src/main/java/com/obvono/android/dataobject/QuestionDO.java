/*
 * Holds one question as a bean: text fields for its id, title, tag and timestamps, two int
 * counters and a map of upvoting users. Each setter replaces only its own field. Nothing keeps
 * upvotes equal to the map's size or ties answers to lastAnswerDatetime.
 */
package com.obvono.android.dataobject;

import java.util.HashMap;

/**
 * A question of the Q&A board.
 */
public class QuestionDO {
    private String questionId;
    private String title;
    private String tag;
    private String createdDatetime;
    private String lastAnswerDatetime;
    /**
     * Both counters default to 0 and accept any int, negative values included.
     */
    private int upvotes;
    private int answers;
    /**
     * Starts null, not empty, so a lookup on it before it is set throws NullPointerException.
     */
    private HashMap<String, String> upvotedByUsers;

    public QuestionDO() {
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getLastAnswerDatetime() {
        return lastAnswerDatetime;
    }

    public void setLastAnswerDatetime(String lastAnswerDatetime) {
        this.lastAnswerDatetime = lastAnswerDatetime;
    }

    public int getUpvotes() {
        return upvotes;
    }

    public void setUpvotes(int upvotes) {
        this.upvotes = upvotes;
    }

    public int getAnswers() {
        return answers;
    }

    public void setAnswers(int answers) {
        this.answers = answers;
    }

    /**
     * Returns the live map, so edits through it change this question without touching upvotes.
     */
    public HashMap<String, String> getUpvotedByUsers() {
        return upvotedByUsers;
    }

    public void setUpvotedByUsers(HashMap<String, String> upvotedByUsers) {
        this.upvotedByUsers = upvotedByUsers;
    }
}
