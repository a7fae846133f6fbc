/*
 * A checked exception type with no message or cause of its own.
 */
package com.welnonor.smartalarm.frame.annotation;

public class ParserException extends Exception {
    /**
     * 构造
     */
    public ParserException() {
        super();
    }
}
