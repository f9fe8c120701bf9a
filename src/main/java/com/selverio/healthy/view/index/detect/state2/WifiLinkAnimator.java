/*
 * Drives the connection screen's icons: showWifi moves the Wi-Fi icon back to its resting position
 * and starts the status animation, showSearching slides it to the horizontal center of the screen
 * behind a ripple, and showSuccess swaps in the success image. connected, set only by showSuccess,
 * decides whether showSearching animates the move or jumps.
 */
package com.selverio.healthy.view.index.detect.state2;

import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.aijk.jkjc.R;
import com.selverio.basics.util.DensityUtils;
import com.selverio.healthy.widget.RippleView;

public class WifiLinkAnimator {

	private ImageView wifiIcon;
	private ImageView statusIcon;
	private ImageView resultIcon;
	private RippleView ripple;
	boolean connected;

	public WifiLinkAnimator(ImageView wifiIcon, ImageView statusIcon,
			ImageView resultIcon, RippleView ripple) {
		this.wifiIcon = wifiIcon;
		this.statusIcon = statusIcon;
		this.resultIcon = resultIcon;
		this.ripple = ripple;
	}

	public void reset() {

	}

	public void showWifi() {
		ripple.setVisibility(View.GONE);
		statusIcon.setVisibility(View.VISIBLE);
		resultIcon.setVisibility(View.VISIBLE);
		statusIcon.setImageResource(R.drawable.jkjc_img_wifi);
		// Starts the frame animation only when the drawable is one.
		if (statusIcon.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) statusIcon.getDrawable()).start();
		}

		// Animates from wherever the icon sits now back to an offset of 0.
		ObjectAnimator.ofFloat(wifiIcon, "translationX", new float[] {
				ViewCompat.getTranslationX(wifiIcon), 0.0F }).start();
	}

	/**
	 * 正在连接页面
	 */
	public void showSearching() {
		// INVISIBLE keeps the status icon's space in the layout, while GONE frees the result
		// icon's.
		statusIcon.setVisibility(View.INVISIBLE);
		resultIcon.setVisibility(View.GONE);
		ripple.setVisibility(View.VISIBLE);

		final int halfWidth = DensityUtils.getScreenWidth(wifiIcon.getContext()) / 2;

		// The offset centers the icon on screen: for example, a 1080px screen with left 40 and
		// width 200 gives 540 - 40 - 100 = 400.
		if (connected) {
			ObjectAnimator
					.ofFloat(wifiIcon, "translationX", new float[] {
							ViewCompat.getTranslationX(wifiIcon),
							halfWidth - wifiIcon.getLeft()
									- wifiIcon.getWidth() / 2 }).start();
		} else {
			// Posted so that getLeft and getWidth are read after layout has run; the position is
			// set at once, without animation.
			wifiIcon.post(new Runnable() {
				public void run() {
					ViewCompat.setTranslationX(wifiIcon, (float) (halfWidth - wifiIcon.getLeft()
							- wifiIcon.getWidth() / 2));
				}
			});
		}

		// Started from the ripple's message queue, after the visibility change above.
		ripple.post(new Runnable() {
			public void run() {
				ripple.start();
			}
		});

	}

	/**
	 * Leaves visibility unchanged; the next showSearching animates the move instead of jumping.
	 */
	public void showSuccess() {
		connected = true;
		statusIcon.setImageResource(R.drawable.img_heaith_succeed);
	}
}
