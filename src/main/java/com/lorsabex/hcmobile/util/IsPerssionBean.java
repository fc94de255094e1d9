package com.lorsabex.hcmobile.util;

/**
 * The flag answer of the test package's server.
 */
public class IsPerssionBean {

    private boolean result;

    public boolean isResult() {
        return result;
    }
}
