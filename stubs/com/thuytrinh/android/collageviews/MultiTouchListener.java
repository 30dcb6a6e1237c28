/*
 * Replacement for the collage-views touch listener: one finger moves the touched view, two fingers
 * scale and turn it about its centre. Pointers are mapped through the view's own matrix, so the
 * distances and angles are those the fingers make on the parent.
 */
package com.thuytrinh.android.collageviews;

import android.view.MotionEvent;
import android.view.View;

public class MultiTouchListener implements View.OnTouchListener {
    private boolean anchored;
    private float lastX, lastY, startSpan, startAngle, startScale, startRotation;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float[] points = new float[event.getPointerCount() * 2];
        for (int i = 0; i < event.getPointerCount(); i++) {
            points[2 * i] = event.getX(i);
            points[2 * i + 1] = event.getY(i);
        }
        view.getMatrix().mapPoints(points);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpan = span(points);
                startAngle = angle(points);
                startScale = view.getScaleX();
                startRotation = view.getRotation();
                anchored = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (points.length > 2) {
                    view.setScaleX(startScale * span(points) / startSpan);
                    view.setScaleY(view.getScaleX());
                    view.setRotation(startRotation + angle(points) - startAngle);
                    break;
                }
                if (anchored) {
                    view.setTranslationX(view.getTranslationX() + points[0] - lastX);
                    view.setTranslationY(view.getTranslationY() + points[1] - lastY);
                }
                // Falls through: the finger's place is the start of the next step.
            case MotionEvent.ACTION_DOWN:
                lastX = points[0];
                lastY = points[1];
                anchored = true;
                break;
            default:
                anchored = false;
        }
        return true;
    }

    private static float span(float[] points) {
        return (float) Math.hypot(points[2] - points[0], points[3] - points[1]);
    }

    private static float angle(float[] points) {
        return (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
    }
}
