// Stand-in for com.tiagosantos.enchantedviewpager.EnchantedViewPager (not served by a package registry):
// a ViewPager whose off-centre pages shrink and fade, with the members HomeFragment calls.
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager with two page effects: scale (pages away from the centre shrink to 0.9, off until g())
 * and alpha (they fade to 0.5, on until f()).
 */
public class EnchantedViewPager extends ViewPager {
    private static final float MIN_SCALE = 0.9f;
    private static final float MIN_ALPHA = 0.5f;

    private boolean scaleOn = false;
    private boolean alphaOn = true;

    public EnchantedViewPager(Context context) {
        super(context);
        init();
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float away = Math.min(1f, Math.abs(position));
                float scale = scaleOn ? 1f - (1f - MIN_SCALE) * away : 1f;
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setAlpha(alphaOn ? 1f - (1f - MIN_ALPHA) * away : 1f);
            }
        });
    }

    /**
     * turns on the scale effect
     */
    public void g() {
        scaleOn = true;
    }

    /**
     * turns off the alpha effect
     */
    public void f() {
        alphaOn = false;
    }
}
