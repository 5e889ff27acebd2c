/*
 * Tracks a two-finger twist. When a second pointer goes down it records the angle of the line from
 * pointer 0 to pointer 1. On each later move it works out how far that line has turned, keeps the
 * result in (-180, 180] degrees and passes itself to the listener, which reads getAngle. Any
 * pointer lifting, or a cancel, stops reporting until a new second pointer goes down.
 */
package pl.talrirel.photoandcrop;

import android.view.MotionEvent;

/**
 * Wykrywa obrót dwoma palcami. The angle (degrees) is the turn of the line through the first two
 * pointers since the second pointer went down; it is reported on every move.
 */
public class RotationGestureDetector {

    private final OnRotationGestureListener listener;
    private boolean rotating = false;
    private double startAngle;
    private float angle;

    public RotationGestureDetector(OnRotationGestureListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only reaching exactly two pointers starts a gesture; a third finger going down
                // does not reset the start angle.
                if (event.getPointerCount() == 2) {
                    startAngle = lineAngle(event);
                    angle = 0;
                    rotating = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (rotating && event.getPointerCount() >= 2) {
                    // Start minus current, with screen y growing downward: a start of 0 rad and a
                    // current of π/2 gives -90. The Java % keeps the sign, so the value lies in
                    // (-360, 360).
                    double degrees = Math.toDegrees(startAngle - lineAngle(event)) % 360;
                    // keep the angle within (-180, 180]
                    if (degrees <= -180) {
                        // For example, -270 becomes 90.
                        degrees += 360;
                    } else if (degrees > 180) {
                        // For example, 350 becomes -10.
                        degrees -= 360;
                    }
                    angle = (float) degrees;
                    listener.OnRotation(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                rotating = false;
                break;
        }
        return true;
    }

    private static double lineAngle(MotionEvent event) {
        // Gives radians from -π to π, taken from the first two pointer indices.
        return Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
    }

    public interface OnRotationGestureListener {
        void OnRotation(RotationGestureDetector rotationDetector);
    }
}
