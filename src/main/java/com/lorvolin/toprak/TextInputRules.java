package com.lorvolin.toprak;

import lorvolin.lorvolin_2;

final class TextInputRules {
    static {
        lorvolin_2.register(126, TextInputRules.class);
    }

    /**
     * The private constructor keeps the class from being instantiated outside itself.
     */
    private TextInputRules() {
    }

    static native String normalize(String value, int hardMax, boolean allowSpaces, int minLength);

    static native int nameError(String normalizedValue);
}
