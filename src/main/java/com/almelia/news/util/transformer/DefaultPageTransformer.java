package com.almelia.news.util.transformer;

import android.view.View;

/**
 * The plain sliding effect (TransitionEffect.Default): pages move with the pager and are not
 * transformed.
 */
public class DefaultPageTransformer extends LMPageTransformer {

    public DefaultPageTransformer() {
    }

    @Override
    public void scrollInvisible(View page, float position) {
    }

    @Override
    public void scrollLeft(View page, float position) {
    }

    @Override
    public void scrollRight(View page, float position) {
    }
}
