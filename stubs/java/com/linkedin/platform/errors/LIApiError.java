// Stand-in for the LinkedIn mobile SDK: why an API call failed.
package com.linkedin.platform.errors;

public class LIApiError extends Exception {
    private static final long serialVersionUID = 1L;

    public LIApiError(String message) {
        super(message);
    }
}
