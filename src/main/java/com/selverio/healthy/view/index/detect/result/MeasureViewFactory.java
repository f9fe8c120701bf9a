/*
 * Maps a measurement category to its view: 1 gives an OxygenMeasureView, 7 and every other value a
 * BodyFatMeasureView.
 */
package com.selverio.healthy.view.index.detect.result;

import com.selverio.healthy.view.index.detect.state.BodyFatMeasureView;
import com.selverio.healthy.view.index.detect.state.OxygenMeasureView;

public class MeasureViewFactory {
	public static MeasureView create(int category){
		switch (category) {
		case 1:
			return new OxygenMeasureView();
		case 7:
			return new BodyFatMeasureView();
		default:
			return new BodyFatMeasureView();
		}
	}
}
