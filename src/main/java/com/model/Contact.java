package com.model;

/**
 * One designation suggestion ({"text", "code"} of the designation list). Its text is what the
 * suggestion list shows and what the field receives when it is picked.
 */
public class Contact {

    /**
     * Both fields are final and set only here, so a suggestion never changes after it is built.
     */
    private final String name;
    private final String code;

    public Contact(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the name alone, because that is what the suggestion list shows and the picked field
     * receives.
     */
    @Override
    public String toString() {
        return name;
    }
}
