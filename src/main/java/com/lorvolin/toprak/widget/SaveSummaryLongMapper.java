package com.lorvolin.toprak.widget;

import lorvolin.lorvolin_2;

import java.util.function.ToLongFunction;

/**
 * Raw type, so input and result types are not checked at compile time.
 */
public final class SaveSummaryLongMapper implements ToLongFunction {
    @Override public final native long applyAsLong(Object value);
    static { lorvolin_2.register(140, SaveSummaryLongMapper.class); }
}
