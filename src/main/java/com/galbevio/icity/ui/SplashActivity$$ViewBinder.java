/*
 * Binds SplashActivity's splash image and skip button through ButterKnife and clears both on
 * unbind. The skip button needs no cast because its field is a plain View.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class SplashActivity$$ViewBinder<T extends SplashActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.splash_image, "field 'splashImage'");
        target.splashImage = finder.castView(view, R.id.splash_image, "field 'splashImage'");
        view = finder.findRequiredView(source, R.id.skip_button, "field 'skip_button'");
        target.skip_button = view;
    }

    @Override public void unbind(T target) {
        target.splashImage = null;
        target.skip_button = null;
    }
}
