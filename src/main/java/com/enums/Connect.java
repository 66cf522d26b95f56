package com.enums;

/** The connect states of a person, as the server names them. */
public enum Connect {
    /**
     * Compare with the server's text through getValue; name() gives the upper-case constant name.
     */
    FRIEND("friend"),
    PENDING("pending");

    private final String value;

    Connect(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
