package com.rentedex.ctp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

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

    /** A form bean that ParamUtil fills from posted data. */
    public static class Entry {
        private String name;
        private String note;
        private java.sql.Date day;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getNote() { return note; }
        public void setNote(String note) { this.note = note; }
        public java.sql.Date getDay() { return day; }
        public void setDay(java.sql.Date day) { this.day = day; }
    }

    @Test
    public void fillingABeanKeepsWhatThePostLacks() {
        Entry entry = new Entry();
        entry.setNote("kept");
        Map<String, Object> posted = new HashMap<String, Object>();
        posted.put("name", "plan");

        ParamUtil.mapToBean(posted, entry, true);

        assertEquals("plan", entry.getName());
        assertEquals("kept", entry.getNote());
    }

    @Test
    public void fillsASqlDatePropertyFromADate() {
        Map<String, Object> posted = new HashMap<String, Object>();
        posted.put("day", new java.util.Date(86400000L));

        Entry entry = (Entry) ParamUtil.mapToBean(posted, new Entry(), true);

        assertEquals(86400000L, entry.getDay().getTime());
    }
}
