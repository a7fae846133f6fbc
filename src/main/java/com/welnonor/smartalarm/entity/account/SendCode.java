package com.welnonor.smartalarm.entity.account;

/**
 * The answer to a verification-code request (/appuser/register with a name): the user's name.
 */
public class SendCode {
    private String name;

    public String getName() {
        return name;
    }
}
