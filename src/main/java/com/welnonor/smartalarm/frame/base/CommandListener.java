package com.welnonor.smartalarm.frame.base;

/**
 * Told when a screen has pushed a control command to a thing. A host activity that implements it
 * is what BaseFragment.getCommandListener() returns.
 */
public interface CommandListener {
    void onCommandSent(String tid);
}
