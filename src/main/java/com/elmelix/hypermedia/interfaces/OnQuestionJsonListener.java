/*
 * Callback that receives an answer to a book question as JSON text.
 */
package com.elmelix.hypermedia.interfaces;

/**
 * description：书中题目的作答（JSON 文本）交回时的回调
 */
public interface OnQuestionJsonListener {
    void onQuestionJsonToString(String result);
}
