package gov.norraren.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the layout it runs on about the Y axis through (centerX, centerY), like a card: fromView
 * shows for the first half turn, then fromView is hidden and toView shown for the second half.
 */
public class FlipAnimator extends Animation {
    private final Camera camera = new Camera();
    private View fromView;
    private View toView;
    private final float centerX;
    private final float centerY;
    private boolean forward = true;
    private boolean swapped = false;

    public FlipAnimator(View fromView, View toView, int centerX, int centerY) {
        this.fromView = fromView;
        this.toView = toView;
        this.centerX = centerX;
        this.centerY = centerY;
        setDuration(500);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Turns the other way, from toView back to fromView.
     */
    public void reverse() {
        forward = false;
        View view = toView;
        toView = fromView;
        fromView = view;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = 180f * interpolatedTime;
        if (interpolatedTime >= 0.5f) {
            // Half way the card is edge on: swap the faces and come back from the other side.
            degrees -= 180f;
            if (!swapped) {
                fromView.setVisibility(View.GONE);
                toView.setVisibility(View.VISIBLE);
                swapped = true;
            }
        }
        if (forward) {
            degrees = -degrees;
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
