/*
 * Callback contract for a question screen's host: success events carry an int, translation events
 * an id, subtitle updates a string.
 */
package com.fendetec.app.interfaces;

public interface QuestionListener {
    void onSuccess(int questionLearned);
    void onSuccessWord(int questionLearned);
    void onTranslationClosed();
    void onShowTranslation(int idQuestion);
    void onTts();
    void onShowRating();
    void updateSubTitle(String title);
}
