/*
 * Adapts SaveSummaryReader.readHero to a Function so that a stream of save paths can be mapped to
 * Hero objects.
 */
package com.lorvolin.toprak.widget;

import lorvolin.lorvolin_2;

import java.nio.file.Path;
import java.util.function.Function;

public final class SaveSummaryMapper implements Function<Path, SaveSummaryReader.Hero> {
    @Override public final SaveSummaryReader.Hero apply(Path value) {
        return SaveSummaryReader.readHero(value);
    }
    static { lorvolin_2.register(141, SaveSummaryMapper.class); }
}
