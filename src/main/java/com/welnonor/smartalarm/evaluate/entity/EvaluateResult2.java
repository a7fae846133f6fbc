package com.welnonor.smartalarm.evaluate.entity;

/**
 * Body of an "evaluate" message: the evaluation in three lines of text.
 */
public class EvaluateResult2 {
    private String firstLine;
    private String secondLine;
    private String thirdLine;

    public String getFirstLine() {
        return firstLine;
    }

    public String getSecondLine() {
        return secondLine;
    }

    public String getThirdLine() {
        return thirdLine;
    }
}
