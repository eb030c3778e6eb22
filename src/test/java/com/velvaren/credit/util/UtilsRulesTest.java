package com.velvaren.credit.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The input rules and the request sign that the account, identity and every signed call rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void phoneIsElevenDigitsStartingWithOne() {
        assertTrue(Utils.isPhone("13812345678"));
        assertFalse(Utils.isPhone("23812345678"));
        assertFalse(Utils.isPhone("1381234567"));
        assertFalse(Utils.isPhone("1381234567a"));
    }

    @Test
    public void idNumberNeedsARealBirthDateAndItsCheckCharacter() {
        assertTrue(Utils.isCredId("11010519491231002X"));
        assertTrue(Utils.isCredId("11010519491231002x"));
        // same digits, wrong check character
        assertFalse(Utils.isCredId("110105194912310021"));
        // 31 February
        assertFalse(Utils.isCredId("110105194902310026"));
        assertFalse(Utils.isCredId("1101051949123100"));
    }

    @Test
    public void signIsTheMd5HexOfTheJoinedValues() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CipherUtil.generatePassword("abc"));
        // Chinese values are signed as their UTF-8 bytes
        assertEquals("aed1dfbc31703955e64806b799b67645", CipherUtil.generatePassword("中"));
    }
}
