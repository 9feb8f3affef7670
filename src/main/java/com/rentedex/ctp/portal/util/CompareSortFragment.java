package com.rentedex.ctp.portal.util;

import com.rentedex.ctp.portal.po.PortalPagePortlet;

import java.util.Comparator;

/**
 * Orders the portlets (fragments) of a page by their place in the layout: row, then column.
 */
public class CompareSortFragment implements Comparator<PortalPagePortlet> {

    public int compare(PortalPagePortlet a, PortalPagePortlet b) {
        int byRow = Integer.compare(value(a.getLayoutRow()), value(b.getLayoutRow()));
        return byRow != 0 ? byRow : Integer.compare(value(a.getLayoutColumn()), value(b.getLayoutColumn()));
    }

    private static int value(Integer i) {
        return i == null ? 0 : i;
    }
}
