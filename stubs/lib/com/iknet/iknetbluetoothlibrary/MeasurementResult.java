/*
 * Stand-in: the iknet blood-pressure SDK's reading (systolic, diastolic, heart rate).
 */
package com.iknet.iknetbluetoothlibrary;

public class MeasurementResult {

    private final int checkShrink;
    private final int checkDiastole;
    private final int checkHeartRate;

    public MeasurementResult(int checkShrink, int checkDiastole, int checkHeartRate) {
        this.checkShrink = checkShrink;
        this.checkDiastole = checkDiastole;
        this.checkHeartRate = checkHeartRate;
    }

    public int getCheckShrink() {
        return checkShrink;
    }

    public int getCheckDiastole() {
        return checkDiastole;
    }

    public int getCheckHeartRate() {
        return checkHeartRate;
    }

    @Override
    public String toString() {
        return checkShrink + "/" + checkDiastole + " " + checkHeartRate;
    }
}
