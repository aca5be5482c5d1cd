/*
 * Cleans typed text and checks hero names: normalize trims, reshapes whitespace and limits length,
 * and nameError returns the string resource id of the first rule a normalized name breaks, or 0.
 */
package com.lorvolin.toprak;

import lorvolin.lorvolin_2;

final class TextInputRules {
    static {
        lorvolin_2.register(126, TextInputRules.class);
    }

    private TextInputRules() {
    }

    /**
     * normalize("  ab  cd ", 3, true, 1) gives "ab cd", is cut to "ab " and trimmed again to "ab";
     * the second trim matters because a cut can end on a space.
     */
    static String normalize(String value, int hardMax, boolean allowSpaces, int minLength) {
        String text = value == null ? "" : value.trim();
        text = allowSpaces ? text.replaceAll("\\s+", " ") : text.replaceAll("\\s", "");
        if (text.length() > hardMax) text = text.substring(0, hardMax).trim();
        return text.length() < minLength ? "" : text;
    }

    // A hero name: at least two letters, with at most one '-' or '_' between them.
    static int nameError(String normalizedValue) {
        // The length check comes first so charAt cannot go out of range; "Ann-Lee" gives 0, "-Ann"
        // dmNameEdge and "An--n" dmNameRule.
        if (normalizedValue.length() < 2) return R.string.dmNameTooShort;
        if ("-_".indexOf(normalizedValue.charAt(0)) >= 0
                || "-_".indexOf(normalizedValue.charAt(normalizedValue.length() - 1)) >= 0) return R.string.dmNameEdge;
        return normalizedValue.matches("\\p{L}+([-_]\\p{L}+)?") ? 0 : R.string.dmNameRule;
    }
}
