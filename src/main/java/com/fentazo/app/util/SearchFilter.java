/*
 * Filters and ranks items against a typed query. fuzzyFilter tries two patterns on each item's
 * text. A phrase pattern wants the query in one piece, with spaces matching any gap; a looser
 * pattern lets any text sit between single characters. Matching items are appended to filtered,
 * and their match position is recorded in sortIndices. sortByMatch then orders a list by those
 * positions, so callers run the filter first and then sort.
 */
package com.fentazo.app.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.functions.Func1;

public class SearchFilter {
    public static abstract class TextExtractor<T> implements Func1<T, String> {}


    public static<T> void fuzzyFilter(
            CharSequence q,
            TextExtractor<T> extractor,
            List<T> all,
            List<T> filtered,
            Map<T,Integer> sortIndices
    ) {
        // Builds the phrase pattern: "pale ale" gives the quoted characters of "pale", then ".*",
        // then "ale", captured in group 1 after a lazy prefix.
        StringBuilder phraseBuilder = new StringBuilder();
        phraseBuilder.append(".*?(");
        for (int i = 0; i < q.length(); i++) {
            char c = q.charAt(i);
            if (c == ' ') {
                phraseBuilder.append(".*");
            } else {
                phraseBuilder.append(Pattern.quote(String.valueOf(c)));
            }
        }
        phraseBuilder.append(").*");

        StringBuilder fuzzyBuilder = new StringBuilder();
        fuzzyBuilder.append(".*?(");
        for (int i = 0; i < q.length(); i++) {
            char c = q.charAt(i);
            // Any text may separate the query characters, so "ipa" matches "imperial pale".
            // Each character is quoted, so "(" or "+" in a query matches only itself.
            fuzzyBuilder.append(Pattern.quote(String.valueOf(c)));
            fuzzyBuilder.append(".*");
        }
        fuzzyBuilder.append(")");

        Pattern phrasePattern = Pattern.compile(phraseBuilder.toString(), Pattern.CASE_INSENSITIVE);
        Pattern fuzzyPattern = Pattern.compile(fuzzyBuilder.toString(), Pattern.CASE_INSENSITIVE);

        // Each item's text comes from the extractor and must be a String.
        for (T item : all) {
            String str = (String)extractor.call(item);
            final Matcher phraseMatcher = phrasePattern.matcher(str);

            if (phraseMatcher.matches()) {
                filtered.add(item);
                // The lazy prefix makes group 1 begin at the earliest match: "IPA" in "Hazy IPA"
                // is stored as 5.
                sortIndices.put(item, phraseMatcher.start(1));
                continue;
            }

            // Tried only when the phrase pattern fails: "ipa" against "Imperial Pale Ale" has no
            // contiguous match, but succeeds here with start 0 and is stored as 10.
            final Matcher fuzzyMatcher = fuzzyPattern.matcher(str);
            if (fuzzyMatcher.matches()) {
                filtered.add(item);
                // Fuzzy matches rank behind phrase matches.
                sortIndices.put(item, fuzzyMatcher.start(1) + 10);
            }
        }
    }
    /**
     * Sorts in place by stored position in ascending order, so early phrase matches come first and
     * fuzzy matches, offset by 10, mostly follow.
     */
    public static <T> void sortByMatch(ArrayList<T> all, final HashMap<T, Integer> matchIndices) {
        // With an empty map, the list keeps its order.
        if (matchIndices.size() > 0) {
            Collections.sort(all, new Comparator<T>() {
                @Override
                public int compare(T lhs, T rhs) {
                    Integer lhsIndex = matchIndices.get(lhs);
                    Integer rhsIndex = matchIndices.get(rhs);

                    if (lhsIndex == null) {
                        return 1;
                    }
                    return lhsIndex.compareTo(rhsIndex);
                }
            });
        }
    }
}
