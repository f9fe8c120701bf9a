/*
 * Callback reporting whether an operation finished successfully.
 */
package com.selverio.listener;

public interface FinishListener {

    public void finish(boolean success);
}
