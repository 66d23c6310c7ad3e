package com.bririzo.model;

/**
 * One dare: a question and its answer.
 */
public class Dare {
    public String question;
    public String answer;

    public Dare(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }
}
