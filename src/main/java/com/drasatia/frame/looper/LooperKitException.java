/*
 * Checked exception whose two constructors pass an optional message straight to Exception.
 */
package com.drasatia.frame.looper;

public class LooperKitException extends Exception{
    public LooperKitException() {
        super();
    }

    public LooperKitException(String message) {
        super(message);
    }
}
