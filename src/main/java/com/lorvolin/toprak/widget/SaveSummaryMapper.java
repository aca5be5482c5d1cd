package com.lorvolin.toprak.widget;

import lorvolin.lorvolin_2;

import java.nio.file.Path;
import java.util.function.Function;

/**
 * Raw type, so input and result types are not checked at compile time.
 */
public final class SaveSummaryMapper implements Function {
    @Override public final Object apply(Object value) {
        return SaveSummaryReader.readHero((Path) value);
    }
    static { lorvolin_2.register(141, SaveSummaryMapper.class); }
}
