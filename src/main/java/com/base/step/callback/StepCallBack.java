/*
 * Called by the step counters after each change to the shared count.
 */
package com.base.step.callback;

/**
 * 步数更新回调，参数为今天的总步数
 */
public interface StepCallBack {

    void Step(int stepNum);
}
