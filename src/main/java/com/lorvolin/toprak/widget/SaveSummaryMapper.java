package com.lorvolin.toprak.widget;

import lorvolin.lorvolin_2;

import java.util.function.Function;

/**
 * Raw type, so input and result types are not checked at compile time.
 */
public final class SaveSummaryMapper implements Function {
    @Override public final native Object apply(Object value);
    static { lorvolin_2.register(141, SaveSummaryMapper.class); }
}
