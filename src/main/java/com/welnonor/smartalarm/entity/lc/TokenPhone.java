/*
 * Phone, token and query range parameters for a token request; the one-argument constructor fills
 * only the phone and leaves token and query range null.
 */
package com.welnonor.smartalarm.entity.lc;

public class TokenPhone {
    private String phone;
    private String token;
    private String queryRange;

    public TokenPhone() {
    }

    /**
     * Suits a request where only the phone is known; token and query range can be added later
     * through the setters.
     */
    public TokenPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public String getQueryRange() {
        return queryRange;
    }

    public String getToken() {
        return token;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setQueryRange(String queryRange) {
        this.queryRange = queryRange;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
