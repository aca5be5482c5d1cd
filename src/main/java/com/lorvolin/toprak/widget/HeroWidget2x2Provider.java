/*
 * Small widget variant: uses the 2x2 layout with a single hero column and inherits all update
 * logic.
 */
package com.lorvolin.toprak.widget;

import lorvolin.lorvolin_2;

import com.lorvolin.toprak.R;

public final class HeroWidget2x2Provider extends HeroWidgetProvider {
    @Override protected int layoutResource() { return R.layout.widget_2x2; }
    @Override protected int maxHeroes() { return 1; }
    static { lorvolin_2.register(135, HeroWidget2x2Provider.class); }
}
