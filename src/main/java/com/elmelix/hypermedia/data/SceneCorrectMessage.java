/*
 * Plain holder of three ints (a scene page, a correct-answer count and a total-question count),
 * each read and written through its own getter and setter with no checks, so all start at zero.
 */
package com.elmelix.hypermedia.data;

public class SceneCorrectMessage {
    private int ScenePage;
    private int CorrectAnswerCnt;
    private int TotalQuestionCnt;

    public int getScenePage() {
        return ScenePage;
    }

    public void setScenePage(int scenePage) {
        this.ScenePage = scenePage;
    }

    public int getCorrectAnswerCnt() {
        return CorrectAnswerCnt;
    }

    public void setCorrectAnswerCnt(int correctanswercnt) {
        this.CorrectAnswerCnt = correctanswercnt;
    }

    public int getTotalQuestionCnt() {
        return TotalQuestionCnt;
    }

    public void setTotalQuestionCnt(int totalquestioncnt) {
        this.TotalQuestionCnt = totalquestioncnt;
    }

}
