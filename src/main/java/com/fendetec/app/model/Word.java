/*
 * Plain holder filled through its setters; the database test reads learned words back through
 * getWord, in id order.
 */
package com.fendetec.app.model;

/**
 * A learned word as DatabaseAssetsHandler.getLearnedWords lists it.
 */
public class Word {
    private int id;
    private String word;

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
}
