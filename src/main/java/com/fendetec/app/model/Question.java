/*
 * Holds one quiz row: a word, its transcription, the correct answer, four wrong ones and a
 * correctFull text, plus the progress state DatabaseAssetsHandler stores: a correct-answer count,
 * a learned flag and a show marker. Each field maps to one table column, and setLearned is the
 * only setter with a side effect.
 */
package com.fendetec.app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Question {
    private int id;
    private String word;
    private String transcription;
    private String correct;
    private String incorrect1;
    private String incorrect2;
    private String incorrect3;
    private String incorrect4;
    private String correctFull;

    private int correctAnswers;
    private int learned;
    /**
     * Study-set marker, read and written as "1", "0" or null; see setLearned for how it changes
     * together with learned.
     */
    private String show;

    /**
     * Returns a new list holding the correct answer and the four wrong ones in random order,
     * always five entries, so the position of the correct answer is random on each call.
     */
    public static List<String> shuffle(Question question) {
        List<String> answers = new ArrayList<>();
        answers.add(question.getCorrect());
        answers.add(question.getIncorrect1());
        answers.add(question.getIncorrect2());
        answers.add(question.getIncorrect3());
        answers.add(question.getIncorrect4());
        Collections.shuffle(answers);
        return answers;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getTranscription() {
        return transcription;
    }

    public String getCorrect() {
        return correct;
    }

    public void setCorrect(String correct) {
        this.correct = correct;
    }

    public void setTranscription(String transcription) {
        this.transcription = transcription;
    }

    public String getIncorrect1() {
        return incorrect1;
    }

    public void setIncorrect1(String incorrect1) {
        this.incorrect1 = incorrect1;
    }

    public String getIncorrect2() {
        return incorrect2;
    }

    public void setIncorrect2(String incorrect2) {
        this.incorrect2 = incorrect2;
    }

    public String getIncorrect3() {
        return incorrect3;
    }

    public void setIncorrect3(String incorrect3) {
        this.incorrect3 = incorrect3;
    }

    public String getIncorrect4() {
        return incorrect4;
    }

    public void setIncorrect4(String incorrect4) {
        this.incorrect4 = incorrect4;
    }

    public String getCorrectFull() {
        return correctFull;
    }

    public void setCorrectFull(String correctFull) {
        this.correctFull = correctFull;
    }

    public int getCorrectAnswers() {
        return correctAnswers;
    }

    public void setCorrectAnswers(int correctAnswers) {
        this.correctAnswers = correctAnswers;
    }

    public int getLearned() {
        return learned;
    }

    /**
     * Learning a question (value 1) also sets show to "0", which takes it out of the study set;
     * any other value leaves show as it was. A later setShow call overrides this.
     */
    public void setLearned(int learned) {
        this.learned = learned;
        if (learned == 1) {
            setShow("0");
        }
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }
}
