/*
 * Wider widget variant: uses the 4x2 layout with up to three hero columns, matching the view-id
 * arrays in HeroWidgetProvider.
 */
package com.lorvolin.toprak.widget;

import lorvolin.lorvolin_2;

import com.lorvolin.toprak.R;

public final class HeroWidget4x2Provider extends HeroWidgetProvider {
    @Override protected int layoutResource() { return R.layout.widget_4x2; }
    @Override protected int maxHeroes() { return 3; }
    static { lorvolin_2.register(136, HeroWidget4x2Provider.class); }
}
