/*
 * Static step count for today, read and overwritten by both step counters.
 */
package com.base.step.base;

/**
 * 当前计步状态：今天已走的步数（计步传感器与加速度计步共用）
 */
public class StepMode {

    public static int CURRENT_SETP = 0;
}
