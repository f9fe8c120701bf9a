package com.dallavan.basepay.event;

/**
 * Posted when an outpatient payment has succeeded (PaySuccessActivity); the pay screen closes on it.
 */
public class PayEventMarker {
}
