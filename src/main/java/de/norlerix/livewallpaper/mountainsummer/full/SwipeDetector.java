package de.norlerix.livewallpaper.mountainsummer.full;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Follows a touch from down to up and reports a mostly sideways move that is longer than the
 * paging touch slop as a swipe.
 */
public abstract class SwipeDetector {
	private final int mMinDistance;
	private float mDownX;
	private float mDownY;

	public SwipeDetector(Context context) {
		mMinDistance = ViewConfiguration.get(context).getScaledPagingTouchSlop();
	}

	public void onTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float deltaX = event.getX() - mDownX;
			if (Math.abs(deltaX) > mMinDistance && Math.abs(deltaX) > Math.abs(event.getY() - mDownY)) {
				if (deltaX < 0) {
					onRightToLeftSwipe();
				} else {
					onLeftToRightSwipe();
				}
			}
		}
	}

	public abstract void onRightToLeftSwipe();

	public abstract void onLeftToRightSwipe();
}
