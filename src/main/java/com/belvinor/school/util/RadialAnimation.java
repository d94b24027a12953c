/*
 * Drives a map ground overlay rather than a view: on each frame it sets the overlay's width and
 * transparency in step with the interpolated time.
 */
package com.belvinor.school.util;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.google.android.gms.maps.model.GroundOverlay;

/**
 * 寫好的animation動畫
 * 長大變透明
 */

public class RadialAnimation extends Animation {

    private GroundOverlay groundOverlay;
    private int size;

    public RadialAnimation(GroundOverlay groundOverlay, int size) {
        this.groundOverlay = groundOverlay;
        this.size = size;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        // With size 200 at interpolatedTime 0.5, the width becomes 100 and transparency 0.5; at 1
        // the overlay is full size and fully transparent.
        groundOverlay.setDimensions(size * interpolatedTime);
        groundOverlay.setTransparency(interpolatedTime);
    }


    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }
}
