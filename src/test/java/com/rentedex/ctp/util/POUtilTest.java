package com.rentedex.ctp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.po.customize.CtpCustomize;

/** The data files of POUtil: the rows of POs that exportToStream writes and importFromStream inserts. */
public class POUtilTest {

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
    }

    private static byte[] dataFile(String sql, Object... values) throws Exception {
        List<List<Object>> records = new ArrayList<List<Object>>();
        records.add(new ArrayList<Object>(Arrays.asList(values)));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(sql);
        out.writeObject(records);
        out.close();
        return bytes.toByteArray();
    }

    @Test
    public void aDataFileInsertsOnlyTheRowsAndValuesItsExportWrites() throws Exception {
        CtpCustomize row = new CtpCustomize();
        row.setIdIfNew();
        row.setUserId(1L);
        row.setCkey("d-import");
        row.setCvalue("kept");
        row.setCreateDate(new Date());
        POUtil.importFromStream(new ByteArrayInputStream(POUtil.exportToStream(Collections.singletonList(row))));
        assertEquals("kept", DBAgent.get(CtpCustomize.class, row.getId()).getCvalue());

        try {
            POUtil.importFromStream(new ByteArrayInputStream(dataFile("update ctp_customize set cvalue=? where id=?", "changed", row.getId())));
            fail("not an insert of an export");
        } catch (BusinessException expected) {
        }
        assertEquals("kept", DBAgent.get(CtpCustomize.class, row.getId()).getCvalue());

        long other = UUIDLong.longUUID();
        try {
            POUtil.importFromStream(new ByteArrayInputStream(dataFile("insert into ctp_customize(id,ckey,create_date) values(?,?,?)",
                    other, "d-import", LocalDateTime.now())));
            fail("a value of a type that no getter of an export gives");
        } catch (BusinessException expected) {
        }
        assertNull(DBAgent.get(CtpCustomize.class, other));
    }
}
