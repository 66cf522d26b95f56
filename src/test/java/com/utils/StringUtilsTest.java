/*
 * Checks which strings StringUtils counts as empty: null, blank text and the placeholders "null"
 * and "null at null" do, while padded or null-prefixed words don't.
 */
package com.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void placeholdersAndBlanksCountAsEmpty() {
        assertTrue(StringUtils.isEmptyText(null));
        assertTrue(StringUtils.isEmptyText(""));
        assertTrue(StringUtils.isEmptyText("   \t"));
        assertTrue(StringUtils.isEmptyText("null"));
        assertTrue(StringUtils.isEmptyText("null at null"));
    }

    @Test
    public void realTextIsNotEmpty() {
        assertTrue(StringUtils.isNotEmptyText(" Pune "));
        // Only the whole placeholder counts as empty, so a word that merely starts with "null" is
        // still real text.
        assertTrue(StringUtils.isNotEmptyText("nullable"));
        assertFalse(StringUtils.isNotEmptyText("null"));
    }
}
