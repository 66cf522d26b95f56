/*
 * Holds three strings behind getters and setters, each null until its setter runs; the field
 * declaration order differs from StringTriple, but get and set behave the same.
 */
package com.model;

public class ShuffledStringTriple{

    String second;
    String third;
    String first;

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
