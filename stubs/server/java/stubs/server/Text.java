/*
 * Stand-in for the library's servers (see LibraryServer): the text work behind its search,
 * snippets, dictionary, OCR and text similarity, on the page markup the app's NBKParser reads.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Text {

    /** One word of a text: where it stands and the form it is compared in. */
    static final class Token {
        final String norm;
        final int start;
        final int end;

        Token(String norm, int start, int end) {
            this.norm = norm;
            this.start = start;
            this.end = end;
        }
    }

    /** A parsed query: its words, and whether they must stand together as a phrase. */
    static final class Query {
        final List<String> terms = new ArrayList<>();
        boolean phrase;

        Query(String text) {
            String trimmed = text == null ? "" : text.trim();
            phrase = trimmed.length() > 1 && trimmed.startsWith("\"") && trimmed.endsWith("\"");
            for (Token token : tokens(trimmed)) {
                terms.add(token.norm);
            }
        }

        boolean isEmpty() {
            return terms.isEmpty();
        }

        /** Indexes of the tokens that match a term, or null when the text does not match the query. */
        List<Integer> hits(List<Token> tokens) {
            List<Integer> hits = new ArrayList<>();
            if (phrase) {
                for (int i = 0; i + terms.size() <= tokens.size(); i++) {
                    int j = 0;
                    while (j < terms.size() && Text.matches(tokens.get(i + j).norm, terms.get(j))) {
                        j++;
                    }
                    if (j == terms.size()) {
                        for (j = 0; j < terms.size(); j++) {
                            hits.add(i + j);
                        }
                    }
                }
                return hits.isEmpty() ? null : hits;
            }
            boolean[] found = new boolean[terms.size()];
            for (int i = 0; i < tokens.size(); i++) {
                for (int t = 0; t < terms.size(); t++) {
                    if (Text.matches(tokens.get(i).norm, terms.get(t))) {
                        found[t] = true;
                        if (hits.isEmpty() || hits.get(hits.size() - 1) != i) {
                            hits.add(i);
                        }
                    }
                }
            }
            for (boolean f : found) {
                if (!f) {
                    return null;
                }
            }
            return hits;
        }

        boolean matches(String text) {
            return isEmpty() || hits(tokens(text)) != null;
        }
    }

    /** Words too common to tell texts apart, in their normalized form. */
    private static final Set<String> STOP_WORDS = Set.of("و", "در", "به", "از", "که", "را", "این", "آن", "است", "با",
            "تا", "بر", "هر", "یک", "می", "ها", "شد", "فی", "من", "علی", "الی", "عن", "ما", "لا", "the", "of", "and", "a");

    private Text() {
    }

    /** The text of NBK page markup without its tags; blocks are separated by one space. */
    static String plain(String markup) {
        String text = markup.replaceAll("(?i)</?(p|heading|br|gap|poem|footnote|footnotes|page)\\b[^>]*>", " ")
                .replaceAll("<[^>]*>", "")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
        return text.replaceAll("\\s+", " ").trim();
    }

    /** The comparable form of a word: Arabic letter variants folded, marks and digits unified. */
    static String normalize(String word) {
        StringBuilder out = new StringBuilder(word.length());
        for (char c : word.toLowerCase().toCharArray()) {
            switch (c) {
                case 'ي': case 'ى': case 'ئ': out.append('ی'); break;
                case 'ك': out.append('ک'); break;
                case 'ة': case 'ۀ': out.append('ه'); break;
                case 'أ': case 'إ': case 'آ': case 'ٱ': out.append('ا'); break;
                case 'ؤ': out.append('و'); break;
                default:
                    if (c >= '۰' && c <= '۹') {
                        out.append((char) ('0' + c - '۰'));
                    } else if (c >= '٠' && c <= '٩') {
                        out.append((char) ('0' + c - '٠'));
                    } else if (c != 'ـ' && Character.getType(c) != Character.NON_SPACING_MARK) {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }

    static List<Token> tokens(String text) {
        List<Token> tokens = new ArrayList<>();
        int start = -1;
        for (int i = 0; i <= text.length(); i++) {
            boolean word = i < text.length() && (Character.isLetterOrDigit(text.charAt(i))
                    || Character.getType(text.charAt(i)) == Character.NON_SPACING_MARK);
            if (word && start < 0) {
                start = i;
            } else if (!word && start >= 0) {
                String norm = normalize(text.substring(start, i));
                if (!norm.isEmpty()) {
                    tokens.add(new Token(norm, start, i));
                }
                start = -1;
            }
        }
        return tokens;
    }

    /** A page word matches a query word when equal, with the Arabic article, or as a longer word's start. */
    static boolean matches(String word, String term) {
        return word.equals(term) || word.equals("ال" + term) || term.length() >= 3 && word.startsWith(term);
    }

    /**
     * A short piece of the text around the first hit, each hit wrapped in em (the app's highlight
     * style) and the rest escaped.
     */
    static String snippet(String text, List<Token> tokens, List<Integer> hits) {
        int first = hits == null || hits.isEmpty() ? 0 : hits.get(0);
        int from = first;
        while (from > 0 && tokens.get(first).start - tokens.get(from - 1).start < 60) {
            from--;
        }
        int to = first;
        while (to < tokens.size() - 1 && tokens.get(to + 1).end - tokens.get(first).start < 120) {
            to++;
        }
        if (tokens.isEmpty()) {
            return Exchange.escape(text);
        }
        StringBuilder out = new StringBuilder(from > 0 ? "… " : "");
        int at = tokens.get(from).start;
        for (int i = from; i <= to; i++) {
            Token token = tokens.get(i);
            out.append(Exchange.escape(text.substring(at, token.start)));
            String word = Exchange.escape(text.substring(token.start, token.end));
            out.append(hits != null && hits.contains(i) ? "<em>" + word + "</em>" : word);
            at = token.end;
        }
        int end = to == tokens.size() - 1 ? text.length() : tokens.get(to).end;
        out.append(Exchange.escape(text.substring(at, end)));
        return out.append(to < tokens.size() - 1 ? " …" : "").toString();
    }

    static boolean stopWord(String norm) {
        return STOP_WORDS.contains(norm);
    }

    /** Cosine similarity of two texts' word counts, stop words left out: 0 (nothing shared) to 1. */
    static double similarity(String a, String b) {
        Map<String, Integer> left = counts(a);
        Map<String, Integer> right = counts(b);
        double dot = 0;
        for (Map.Entry<String, Integer> entry : left.entrySet()) {
            dot += entry.getValue() * right.getOrDefault(entry.getKey(), 0);
        }
        double norm = length(left) * length(right);
        return norm == 0 ? 0 : dot / norm;
    }

    private static Map<String, Integer> counts(String text) {
        Map<String, Integer> counts = new HashMap<>();
        for (Token token : tokens(text)) {
            String word = token.norm.startsWith("ال") && token.norm.length() > 3 ? token.norm.substring(2) : token.norm;
            if (!STOP_WORDS.contains(word)) {
                counts.merge(word, 1, Integer::sum);
            }
        }
        return counts;
    }

    private static double length(Map<String, Integer> counts) {
        double sum = 0;
        for (int count : counts.values()) {
            sum += count * count;
        }
        return Math.sqrt(sum);
    }
}
