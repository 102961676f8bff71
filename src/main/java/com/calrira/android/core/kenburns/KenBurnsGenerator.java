package com.calrira.android.core.kenburns;

import android.view.animation.Interpolator;

import com.flaviofaria.kenburnsview.RandomTransitionGenerator;

/**
 * Pan and zoom transitions of the landing background, each lasting the given duration and eased
 * by the given interpolator.
 */
public class KenBurnsGenerator extends RandomTransitionGenerator {

    public KenBurnsGenerator(long duration, Interpolator interpolator) {
        super(duration, interpolator);
    }
}
