/*
 * Calls each registered listener with the raw event when a finger lifts. Every touch event is
 * consumed, so the later events of a gesture keep arriving at this view.
 */
package com.dortania.instantdictionary.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * A SurfaceView that tells its listeners when it is tapped.
 */
public class TappableSurfaceView extends SurfaceView {
	private final List<TapListener> listeners = new ArrayList<TapListener>();

	public interface TapListener {
		void onTap(MotionEvent event);
	}

	public TappableSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addTapListener(TapListener l) {
		// Duplicates are kept, so a listener added twice is called twice per tap.
		listeners.add(l);
	}

	public void removeTapListener(TapListener l) {
		listeners.remove(l);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Iterates over a copy, so a listener may add or remove listeners during its callback
			// without breaking the loop.
			for (TapListener l : new ArrayList<TapListener>(listeners)) {
				l.onTap(event);
			}
		}
		return true;
	}
}
