/*
 * Holds three strings with plain getters and setters; each is null until set, and because the
 * fields are package-private they can also be reached directly within com.model.
 */
package com.model;

public class StringTriple {
    String first;
    String second;
    String third;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }
}
