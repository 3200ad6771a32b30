/*
 * Checks Soundex.soundex. Names that sound alike get one code, such as "r163" for "Robert" and
 * "rupert". Case, spaces, digits and punctuation are ignored. The code is not padded, and input
 * without letters gives "".
 */
package cc.seltavik.com.chefchili.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Search by sound: names that sound alike share a code, whatever the case, spacing or punctuation. */
public class SoundexTest {

    @Test
    public void namesThatSoundAlikeShareACode() {
        assertEquals("r163", Soundex.soundex("Robert"));
        assertEquals(Soundex.soundex("Robert"), Soundex.soundex("rupert"));
        assertEquals(Soundex.soundex("paneer"), Soundex.soundex("Panir"));
        assertEquals(Soundex.soundex("Tomato"), Soundex.soundex("tomatto"));
    }

    @Test
    public void onlyLettersCountAndRunsOfOneGroupCodeOnce() {
        assertEquals(Soundex.soundex("masala"), Soundex.soundex("Ma-sa la2"));
        assertEquals("j5", Soundex.soundex("jam"));
        // The "c", "k" and "s" of "backs" all code as 2 and stand together, so they give one 2.
        assertEquals("b2", Soundex.soundex("backs"));
        assertEquals("l", Soundex.soundex("lee"));
        assertEquals("", Soundex.soundex("123 !"));
    }
}
