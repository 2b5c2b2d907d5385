package com.pelvelin.cashdroid.source;

/**
 * Represents an action to be executed.
 *
 */
public interface Action {
    /**
     * Invoked when the action should be performed.
     *
     */
    void execute();
}
