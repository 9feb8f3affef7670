package com.rentedex.ctp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The identifier flags that affairs and templates keep: one character a flag. */
public class IdentifierUtilTest {

    @Test
    public void padsSetsAndReadsFlags() {
        String id = IdentifierUtil.newIdentifier("1", 4, '0');
        assertEquals("1000", id);
        assertEquals("12345", IdentifierUtil.newIdentifier("12345", 4, '0'));
        id = IdentifierUtil.update(id, 2, '1');
        assertEquals("1010", id);
        assertTrue(IdentifierUtil.lookupInner(id, 2, '1'));
        assertFalse(IdentifierUtil.lookupInner(id, 1, '1'));
        assertFalse(IdentifierUtil.lookupInner("", 0, '1'));
        assertNull(IdentifierUtil.update(null, 0, '1'));
    }
}
