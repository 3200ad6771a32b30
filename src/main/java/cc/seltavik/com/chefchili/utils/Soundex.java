/*
 * Reduces a word to a short phonetic code. Letters outside a to z are dropped and the first letter
 * is kept in lower case. The rest loses vowels plus h, w and y, and each remaining consonant
 * becomes its group's digit.
 */
package cc.seltavik.com.chefchili.utils;

// Simplified Soundex code: first letter followed by up to three group digits
public class Soundex {

    private static String[] vowels = {"a", "e", "i", "o", "u", "y", "h", "w"};
    /**
     * Group j is written as digit j + 1, so b, f, p and v give 1 and r gives 6.
     */
    private static String[][] consonantGroups = {
            {"b", "f", "p", "v"},
            {"c", "g", "j", "k", "q", "s", "x", "z"},
            {"d", "t"},
            {"l"},
            {"m", "n"},
            {"r"}
    };

    /**
     * Example: "Robert" keeps "r", leaves "brt" after vowel removal and becomes "r163". "Lee"
     * leaves nothing after "l" and returns just "l", since short codes are not padded. An input
     * with no a to z letters returns an empty string.
     */
    public static String soundex(String text) {
        text = text.toLowerCase();
        String convulated = text;
        for (int i = 0; i < text.length(); i++) {
            if ((text.charAt(i) <= 'z' && text.charAt(i) >= 'a')) continue;
            convulated = convulated.replace(text.charAt(i) + "", "");
        }
        if ("".equalsIgnoreCase(convulated)) return convulated;

        String firstLetter = convulated.substring(0, 1);
        String rest = convulated.substring(1, convulated.length());
        for (String vowel : vowels) {
            rest = rest.replace(vowel, "");
        }

        for (int i = 0; i < rest.toCharArray().length; i++) {
            for (int j = 0; j < 6; j++) {
                for (int k = 0; k < consonantGroups[j].length; k++) {
                    if ((rest.charAt(i) + "").equalsIgnoreCase(consonantGroups[j][k])) {
                        for (String letter : consonantGroups[j]) {
                            if ((i + 1) < rest.length() && letter.equalsIgnoreCase((rest.charAt(i + 1) + ""))) {
                                rest = rest.replaceFirst(letter, "");
                                k = -1;
                            }
                        }
                        rest = rest.replaceFirst(rest.charAt(i) + "", (j + 1) + "");
                    }
                }
            }
        }

        if (rest.length() < 3) {
            return firstLetter + rest;
        } else return firstLetter + rest.substring(0, 3);

    }

}
