package com.lorvolin.toprak.widget;

import lorvolin.lorvolin_2;

/**
 * Supplies only the layout and hero limit; everything else comes from HeroWidgetProvider.
 */
public final class HeroWidget2x2Provider extends HeroWidgetProvider {
    @Override protected native int layoutResource();
    @Override protected native int maxHeroes();
    static { lorvolin_2.register(135, HeroWidget2x2Provider.class); }
}
