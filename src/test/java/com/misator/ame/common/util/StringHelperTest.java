package com.misator.ame.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringHelperTest
{
    @Test
    public void versionsStartWithALetterOrDigit()
    {
        assertTrue(StringHelper.isVersionValid("1.7.0_x"));
        assertTrue(StringHelper.isVersionValid("5.0-beta.123"));
        // full-width digits are folded to ASCII first
        assertTrue(StringHelper.isVersionValid("１.２"));
        assertFalse(StringHelper.isVersionValid("-1.8"));
        assertFalse(StringHelper.isVersionValid("%1.8"));
        assertFalse(StringHelper.isVersionValid("1.8\u000b"));
        assertFalse(StringHelper.isVersionValid("1".repeat(65)));
    }

    @Test
    public void namesAllowWordsSpacesAndSomeMarks()
    {
        assertTrue(StringHelper.isNameValid("web app [v1] (test)#2"));
        assertTrue(StringHelper.isNameValid("应用-1"));
        assertFalse(StringHelper.isNameValid("   "));
        assertFalse(StringHelper.isNameValid("a;b"));
        assertFalse(StringHelper.isNameValid("n".repeat(257)));
    }

    @Test
    public void leadingZerosOfAnAddressAreDropped()
    {
        assertEquals("192.168.1.10", StringHelper.transformIp("192.168.001.010"));
        assertEquals("10.0.0.1", StringHelper.transformIp("10.000.0.1"));
        // zeros inside a number stay
        assertEquals("10.100.205.1", StringHelper.transformIp("10.100.205.001"));
        assertEquals("2001:db8::a001:1", StringHelper.transformIp("2001:db8::a001:0001"));
    }

    @Test
    public void lengthBoundsAreInclusive()
    {
        assertFalse(StringHelper.isOutOfBound("abc", 3, 3));
        assertTrue(StringHelper.isOutOfBound("abcd", 1, 3));
        assertFalse(StringHelper.isOutOfBound(null, 1, 3));
    }
}
