/*
 * Moves a view by adding the finger's displacement to its translation, keeping the last raw
 * pointer position between events.
 */
package com.velrivel.army.photosuit.montage.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the view it is set on with the finger. Raw screen coordinates are used, because the view
 * moves under the finger while it is dragged.
 */
public class PhotoTouchListener implements View.OnTouchListener {
    private float lastX, lastY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            // Adds the change since the previous event. For example, down at raw (10,10) then a
            // move to (40,25) adds 30 to translationX and 15 to translationY.
            case MotionEvent.ACTION_MOVE:
                view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                // fall through: the next move counts from here
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
        }
        // Returns true for every action, including the ones ignored here, so the rest of the
        // gesture keeps reaching this listener.
        return true;
    }
}
