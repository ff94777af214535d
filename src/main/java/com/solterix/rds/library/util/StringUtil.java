package com.solterix.rds.library.util;

import com.solterix.rds.library.model.Range;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers.
 */
public class StringUtil {

    private static final Pattern LINK = Pattern.compile("https?://\\S+", Pattern.CASE_INSENSITIVE);

    /**
     * The first http or https link in the text, without trailing punctuation: in
     * "see https://a.it/x." it is "https://a.it/x". Location is -1 when there is none.
     */
    public static Range rangeOfLinkInText(String text) {
        Matcher matcher = LINK.matcher(text);
        if (!matcher.find()) {
            return new Range(-1, 0);
        }
        int end = matcher.end();
        while (end > matcher.start() && ".,;:!?)]\"'".indexOf(text.charAt(end - 1)) >= 0) {
            end--;
        }
        return new Range(matcher.start(), end - matcher.start());
    }
}
