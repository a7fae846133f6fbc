package com.welnonor.smartalarm.entity.account;

/**
 * The suggestion service's phone login answer (/appuser/register with a code): the token.
 */
public class Register {
    private String token;

    public String getToken() {
        return token;
    }
}
