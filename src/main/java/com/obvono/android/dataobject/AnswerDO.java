/*
 * Carries one answer as five String properties filled through setters after the no-argument
 * constructor. Every property is null until set, and none is checked.
 */
package com.obvono.android.dataobject;

/**
 * An answer to a QuestionDO.
 */
public class AnswerDO {
    private String answerId;
    /**
     * questionId links the answer to its question; the link is not checked here.
     */
    private String questionId;
    private String answer;
    /**
     * answerDatetime is stored as text in whatever format the writer used, and nothing here parses
     * it.
     */
    private String answerDatetime;
    private String userTitle;

    public AnswerDO() {
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswerDatetime() {
        return answerDatetime;
    }

    public void setAnswerDatetime(String answerDatetime) {
        this.answerDatetime = answerDatetime;
    }

    public String getUserTitle() {
        return userTitle;
    }

    public void setUserTitle(String userTitle) {
        this.userTitle = userTitle;
    }
}
