/*
 * Stand-in: the Lollypop thermometer SDK's reading: degrees Celsius times 100.
 */
package cn.lollypop.android.thermometer.ble.model;

public class Temperature {

    private final int temperatureInt;

    public Temperature(int temperatureInt) {
        this.temperatureInt = temperatureInt;
    }

    public int getTemperatureInt() {
        return temperatureInt;
    }
}
