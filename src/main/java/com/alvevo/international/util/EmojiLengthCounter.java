/*
 * Measures how long text is when emoji and code points in a set of wide ranges count 1 each and
 * everything else counts 0.5, and cuts the text once that count passes a limit. measureLength
 * first splits the input into code points that keep their original UTF-16 units. It then walks
 * them, folding joiners, variation and modifier code points and paired indicators into the emoji
 * they belong to. After each counted unit, selectSublist may record a prefix of the list, and the
 * kept code points are joined back into a string returned with the full, uncut length.
 */
package com.alvevo.international.util;

import java.util.ArrayList;
import java.util.List;

public class EmojiLengthCounter {

    /**
     * Keeps the UTF-16 units next to the value so the rebuilt output repeats the input exactly,
     * unpaired surrogates included.
     */
    private static class CodePoint {
        int codePoint;
        char[] chars;

        CodePoint(int codePoint, char[] chars) {
            this.codePoint = codePoint;
            this.chars = chars;
        }
    }

    /**
     * length is counted over the whole input even when result is cut, so length can exceed
     * maxLength while result fits within it.
     */
    public static class LengthResult {
        public float length;
        public String result;

        @Override
        public String toString() {
            return "LengthResult{" +
                    "length=" + length +
                    ", result='" + result + '\'' +
                    '}';
        }
    }

    /**
     * maxLength is compared against the same half-unit count; if the count never passes it, the
     * whole input comes back as result.
     */
    public static LengthResult measureLength(CharSequence input, int maxLength) {
        List<CodePoint> array = splitCodePoints(input);
        List<CodePoint> result = null;
        float length = 0;
        int size = array.size();
        // i2 is the list index just past the last fully counted unit, so a unit that pushes the
        // count over the limit is dropped whole rather than split.
        int i2 = 0;
        for (int i = 0; i < size; ++i) {
            CodePoint point = array.get(i);
            int codePoint = point.codePoint;
            if (isEmojiCodePoint(codePoint)) {
                boolean isDoubleEmojiCodePoint = isDoubleEmojiCodePoint(codePoint);
                if (isDoubleEmojiCodePoint) {
                    // The following code point is consumed as part of the same unit without being
                    // checked, so the pair counts 1 in total.
                    ++i;
                    ++length;
                    result = selectSublist(maxLength, array, result, length, i2);
                } else {
                    // Extends the unit: a joiner swallows itself and the code point after it, and
                    // 0xfe0e, 0xfe0f or anything in 0x1f3fb–0x1f3ff is absorbed one at a time; for
                    // example X, 0x200d, Y, 0xfe0f counts as a single 1.
                    while (true) {
                        if (i + 1 < size && array.get(i + 1).codePoint == 0x200d) {
                            i += 2;
                            continue;
                        }
                        if (i + 1 < size) {
                            int next = array.get(i + 1).codePoint;
                            if (next == 0xfe0e || next == 0xfe0f || (next >= 0x1f3fb && next <= 0x1f3ff)) {
                                ++i;
                                continue;
                            }
                        }
                        break;
                    }
                    ++length;
                    result = selectSublist(maxLength, array, result, length, i2);
                }
            } else {
                // Emoji is tested first, so code points in both 0x2122–0x3299 and the wide range
                // 0x2190–0x2bff take the emoji path and may absorb a following joiner or selector.
                boolean isWide = isWideCodePoint(codePoint);
                if (isWide) {
                    ++length;
                    result = selectSublist(maxLength, array, result, length, i2);
                } else {
                    // Worked limit: with maxLength 1 and input "ab" followed by one wide code
                    // point, the count runs 0.5, 1.0, 2.0; only the third passes 1, with i2 = 2,
                    // so result is "ab" and length is 2.0.
                    length += .5f;
                    result = selectSublist(maxLength, array, result, length, i2);
                }
            }
            i2 = i + 1;
        }
        // Null here means no cut was ever recorded.
        if (result == null) {
            result = array;
        }
        LengthResult lengthResult = new LengthResult();
        lengthResult.length = length;
        StringBuilder sb = new StringBuilder();
        for (CodePoint aResult : result) {
            sb.append(aResult.chars);
        }
        lengthResult.result = sb.toString();
        return lengthResult;
    }

    /**
     * Records the cut only the first time length strictly passes maxLength; later calls return
     * that first prefix. start > 0 prevents an empty prefix, so when the first unit alone is over
     * the limit the cut moves to the next unit: maxLength 0 with "ab" yields "a".
     */
    private static List<CodePoint> selectSublist(int maxLength, List<CodePoint> array, List<CodePoint> result, float length, int start) {
        if (length > maxLength
                && result == null
                && start > 0) {
            result = array.subList(0, start);
        }
        return result;
    }

    /**
     * A high surrogate followed directly by a low surrogate becomes one entry and the low one is
     * skipped; any other char, including an unpaired surrogate, becomes its own entry.
     */
    private static List<CodePoint> splitCodePoints(CharSequence input) {
        int length = input.length();
        List<CodePoint> output = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            char chari = input.charAt(i);
            boolean isHighSurrogate = isHighSurrogate(chari);
            if (isHighSurrogate && i + 1 < length) {
                char chari1 = input.charAt(i + 1);
                boolean isLowSurrogate = isLowSurrogate(chari1);
                if (isLowSurrogate) {
                    final int codePoint = toCodePoint(chari, chari1);
                    output.add(new CodePoint(codePoint, new char[]{chari, chari1}));
                    i++;
                } else {
                    // 兼容异常
                    output.add(new CodePoint(chari, new char[]{chari}));
                }
            } else {
                output.add(new CodePoint(chari, new char[]{chari}));
            }
        }

        return output;
    }

    private static int toCodePoint(char high, char low) {
        // Same arithmetic as Character.toCodePoint: 0xD83D and 0xDE00 give 0x3D * 0x400 + 0x200 +
        // 0x10000 = 0x1F600.
        final int codePoint = (high << 10) + low + (0x10000 - (0xD800 << 10) - 0xDC00);
        return codePoint;
    }

    private static boolean isHighSurrogate(char ch) {
        // Covers 0xD800 to 0xDBFF.
        return ch >= Character.MIN_HIGH_SURROGATE && ch < (Character.MIN_HIGH_SURROGATE + 1024);
    }

    private static boolean isLowSurrogate(char ch) {
        // Covers 0xDC00 to 0xDFFF.
        return ch >= Character.MIN_LOW_SURROGATE && ch < (Character.MIN_LOW_SURROGATE + 1024);
    }

    private static boolean isEmojiCodePoint(int codePoint) {
        return codePoint >= 0x1f004 && codePoint <= 0x1f9ff
                || codePoint >= 0x2122 && codePoint <= 0x3299
                || codePoint == 0xa9
                || codePoint == 0xae
                || codePoint == 0x203c
                || codePoint == 0x2049
                || codePoint == 0x23;
    }

    /**
     * Only consulted after isEmojiCodePoint, whose first range already contains all of
     * 0x1f1e6–0x1f1ff.
     */
    private static boolean isDoubleEmojiCodePoint(int codePoint) {
        return codePoint >= 0x1f1e6 && codePoint <= 0x1f1ff;
    }

    private static boolean isWideCodePoint(int codePoint) {
        // The range above 0xffff can only match values that splitCodePoints built from a surrogate
        // pair.
        return codePoint >= 0x2190 && codePoint <= 0x2bff
                || codePoint >= 0x2e80 && codePoint <= 0x9fe0
                || codePoint >= 0xa500 && codePoint <= 0xa61f
                || codePoint >= 0xa840 && codePoint <= 0xa87f
                || codePoint >= 0xf900 && codePoint <= 0xfaff
                || codePoint >= 0xff00 && codePoint <= 0xffef
                || codePoint >= 0x20000 && codePoint <= 0x2ffff;
    }

}
