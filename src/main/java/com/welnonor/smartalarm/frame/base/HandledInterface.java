package com.welnonor.smartalarm.frame.base;

/**
 * Implemented by the activity that hosts HandleFragments: it keeps the fragment stack and the
 * pending activity result.
 */
public interface HandledInterface {
    void deliverPendingResult();

    void setSelectedFragment2(HandleFragment fragment);
}
