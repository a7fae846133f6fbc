package com.welnonor.smartalarm.entity;

/**
 * The answer of /task/evaluate and /case/evaluate; the app reads only the HTTP code.
 */
public class EvaluateResult {
    private String result;

    public String getResult() {
        return result;
    }
}
