// Stand-in for transform.ScaleTransformer of the DiscreteScrollView library (com.yarolegovich.discretescrollview), written from its callers.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/** Shrinks the items of a DiscreteScrollView as they move away from its centre, down to a minimum scale. */
public class ScaleTransformer {
    private float minScale = 0.8f;

    /**
     * Scales one item; position is its distance from the centre in item widths (0 centred,
     * 1 or more a whole item away).
     */
    public void transformItem(View item, float position) {
        float closeness = 1f - Math.min(1f, Math.abs(position));
        float scale = minScale + (1f - minScale) * closeness;
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private final ScaleTransformer transformer = new ScaleTransformer();

        public Builder setMinScale(float scale) {
            transformer.minScale = scale;
            return this;
        }

        public ScaleTransformer build() {
            return transformer;
        }
    }
}
