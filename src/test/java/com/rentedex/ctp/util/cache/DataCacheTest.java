package com.rentedex.ctp.util.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.rentedex.ctp.common.AppContext;

/** Click counting of cached records: clicks are written in batches through UpdateClickManager. */
public class DataCacheTest {

    /** A private deployment has one default tenant, set at start (TenantInitializer). */
    @BeforeClass
    public static void defaultTenant() {
        AppContext.setDefaultTenantId("test");
    }

    /** Records every write it is handed. */
    private static class Writes implements UpdateClickManager {
        final List<Object[]> calls = new ArrayList<Object[]>();

        @Override
        public void updateClick(long dataId, int clickTotal, List<ClickDetail> clickDetails) {
            calls.add(new Object[] { dataId, clickTotal, new ArrayList<ClickDetail>(clickDetails) });
        }
    }

    private static ClickDetail click(long userId) {
        return new ClickDetail(userId, new Timestamp(System.currentTimeMillis()));
    }

    @Test
    public void writesTheNewTotalOnceEnoughClicksArrived() {
        Writes writes = new Writes();
        DataCache<String> cache = new DataCache<String>(writes, 10, null, 2, 30);
        cache.save(1L, "news 1", System.currentTimeMillis(), 5);

        cache.click(1L, click(7L));
        assertTrue(writes.calls.isEmpty());
        cache.click(1L, click(8L));

        assertEquals(1, writes.calls.size());
        assertEquals(1L, writes.calls.get(0)[0]);
        assertEquals(7, writes.calls.get(0)[1]);
        assertEquals(2, ((List<?>) writes.calls.get(0)[2]).size());
        assertEquals(7, cache.getClickTotal(1L));

        // the batch was handed over: nothing is left to write
        cache.updateAll();
        assertEquals(1, writes.calls.size());
    }

    @Test
    public void ignoresClicksOnRecordsNotCached() {
        Writes writes = new Writes();
        DataCache<String> cache = new DataCache<String>(writes, 10, null, 1, 30);

        cache.click(2L, click(7L));

        assertTrue(writes.calls.isEmpty());
        assertEquals(0, cache.getClickTotal(2L));
    }
}
