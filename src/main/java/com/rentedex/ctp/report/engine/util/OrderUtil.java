/*
 * Builds SQL ordering for report fields and sorts in-memory result rows, where each row is a map
 * from field key to value. For header fields of enum-like or organization types, convertOrder
 * left-joins the lookup table and orders first by its sort column. That column is registered under
 * the field key plus "_order", and the raw value comes second. getHeadersOrdering reads that same
 * suffixed key from row maps before the raw value. The two null-aware orderings place null above
 * or below every value and differ in which direction they assume for an unrecognised orderBy.
 */
package com.rentedex.ctp.report.engine.util;

import com.google.common.collect.Lists;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.bean.AbstractDesignBean;
import com.rentedex.ctp.report.engine.bean.DisplayField;
import com.rentedex.ctp.report.engine.bean.Field;
import com.rentedex.ctp.report.engine.bean.HeaderField;
import com.rentedex.ctp.report.engine.bean.OrderField;
import com.rentedex.ctp.report.engine.bean.SimpleField;
import com.rentedex.ctp.report.engine.enums.GroupType;
import com.rentedex.ctp.report.engine.sql.JoinTable;
import com.rentedex.ctp.report.engine.sql.SQLCriterion;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class OrderUtil {

    /**
     * Appends "_order", e.g. "f1" becomes "f1_order". This names the sort column that convertOrder
     * adds and getHeadersOrdering reads back.
     */
    private static KeyGenerator orderKeyGenerator = new KeyGenerator() {

        @Override
        public String generateKey(String seed) {
            return seed + "_order";
        }
    };

    /**
     * True for exactly seven component types, the ones getJoinTable joins to a lookup table by id:
     * image enum, select, radio, member, department, account and post.
     */
    public static boolean isOrderConvertField(Field field) {
        ReportConstants.FieldComType fieldComType = ReportConstants.FieldComType.of(field.getFieldComType());
        return ReportConstants.FieldComType.IMAGEENUM.equals(fieldComType)
                || ReportConstants.FieldComType.SELECT.equals(fieldComType)
                || ReportConstants.FieldComType.RADIO.equals(fieldComType)
                || ReportConstants.FieldComType.MEMBER.equals(fieldComType)
                || ReportConstants.FieldComType.DEPARTMENT.equals(fieldComType)
                || ReportConstants.FieldComType.ACCOUNT.equals(fieldComType)
                || ReportConstants.FieldComType.POST.equals(fieldComType);
    }

    public static String orderKey(String key) {
        return orderKeyGenerator.generateKey(key);
    }

    /**
     * i suffixes the join alias, so it must differ for each order field within one query.
     */
    public static void convertOrder(AbstractDesignBean designBean, SQLCriterion sqlCriterion, int i, OrderField orderField) {
        DisplayField displayField = orderField.getField();
        Field field = designBean.getField(displayField);
        // Only header fields get the join; other display fields of these types are ordered by raw
        // value alone.
        if (isOrderConvertField(field) && orderField.getField() instanceof HeaderField) {
            Pair<JoinTable, SimpleField> pair = getJoinTable(designBean, i, displayField);
            sqlCriterion.addJoinTable(pair.getLeft());
            // Orders by the joined sort column first and then by the field's own value, so rows
            // with equal sort numbers still have a fixed order.
            sqlCriterion.addGroup(orderKey(displayField.key()), pair.getRight().whereSql());
            sqlCriterion.addOrder(orderKey(displayField.key()), orderField.getOrderBy());
            sqlCriterion.addOrder(displayField.key(), orderField.getOrderBy());
        } else {
            sqlCriterion.addOrder(displayField.key(), orderField.getOrderBy());
        }
    }

    public static Pair<JoinTable, SimpleField> getJoinTable(AbstractDesignBean designBean, int i, DisplayField displayField) {
        Field field = designBean.getField(displayField);
        ReportConstants.FieldComType fieldComType = ReportConstants.FieldComType.of(field.getFieldComType());
        JoinTable joinTable = new JoinTable();
        SimpleField left = null;
        String name = "";
        // Enum-like types join ctp_enum_item and sort by sortnumber; the org types sort by
        // sort_id. The alias takes the suffix i, e.g. i=2 gives ctp_enum_item_2 or org_member2.
        if (ReportConstants.FieldComType.IMAGEENUM.equals(fieldComType)
                || ReportConstants.FieldComType.SELECT.equals(fieldComType)
                || ReportConstants.FieldComType.RADIO.equals(fieldComType)) {
            joinTable.setTableName("ctp_enum_item");
            joinTable.setAliasTableName("ctp_enum_item_" + i);
            left = SimpleField.create(joinTable.getAliasTableName(), "id");
            name = "sortnumber";
        } else if (ReportConstants.FieldComType.MEMBER.equals(fieldComType)) {
            joinTable.setTableName("org_member");
            joinTable.setAliasTableName("org_member" + i);
            left = SimpleField.create(joinTable.getAliasTableName(), "id");
            name = "sort_id";
        } else if (ReportConstants.FieldComType.DEPARTMENT.equals(fieldComType) || ReportConstants.FieldComType.ACCOUNT.equals(fieldComType)) {
            joinTable.setTableName("org_unit");
            joinTable.setAliasTableName("org_unit" + i);
            left = SimpleField.create(joinTable.getAliasTableName(), "id");
            name = "sort_id";
        } else {
            joinTable.setTableName("org_post");
            joinTable.setAliasTableName("org_post" + i);
            left = SimpleField.create(joinTable.getAliasTableName(), "id");
            name = "sort_id";
        }
        // A left join keeps rows whose id has no match in the lookup table; their sort column is
        // then null.
        joinTable.setJoinType(ReportConstants.JoinType.LeftJoin);
        List<SimpleField[]> connect = Lists.newArrayList();
        // The join condition pairs the lookup table's id with the display field's column.
        connect.add(new SimpleField[] { left, displayField });
        joinTable.setConnect(connect);
        // The right side is the alias-qualified sort column that callers group and order by.
        return Pair.of(joinTable, SimpleField.create(joinTable.getAliasTableName(), name));
    }

    public static Ordering getStatsItemOrdering(final List<OrderField> orderFields, final AbstractDesignBean bean) {
        return new NullsLastOrdering() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                // The first field that differs decides; rows equal on every field compare as 0,
                // and Collections.sort is stable, so they keep their input order.
                for (OrderField orderField : orderFields) {
                    String key = orderField.getField().key();
                    String orderBy = orderField.getOrderBy();
                    Object oo = o1.get(key);
                    Object oo2 = o2.get(key);
                    int comp = compareTo(oo, oo2, orderBy);
                    if (comp != 0) {
                        return comp;
                    }
                }
                return 0;
            }
        };
    }

    public static Ordering getHeadersOrdering(final List<OrderField> orderFields, final AbstractDesignBean bean) {
        return new NullsFirstOrdering() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                for (OrderField orderField : orderFields) {
                    // Every order field must be a HeaderField, or the cast throws
                    // ClassCastException.
                    HeaderField headerField = (HeaderField) orderField.getField();
                    String orderBy = orderField.getOrderBy();
                    // An ungrouped header of a convertible type compares the "_order" sort column
                    // first and then the raw value.
                    if (StringUtils.isEmpty(headerField.getGroupType())) {
                        String key = headerField.key();
                        Object oo = null;
                        Object oo2 = null;
                        if (isOrderConvertField(bean.getField(headerField))) {
                            String orderKey = orderKey(key);
                            oo = o1.get(orderKey);
                            oo2 = o2.get(orderKey);
                            int comp = compareTo(oo, oo2, orderBy);
                            if (comp != 0) {
                                return comp;
                            }
                        }
                        
                        oo = o1.get(key);
                        oo2 = o2.get(key);
                        int comp = compareTo(oo, oo2, orderBy);
                        if (comp != 0) {
                            return comp;
                        }
                    } else {
                        // getGroupType must equal a GroupType constant name, or valueOf throws;
                        // each key the group type yields for the field is compared in turn.
                        GroupType groupType = GroupType.valueOf(headerField.getGroupType());
                        for (String key : groupType.keys(headerField)) {
                            Object oo = o1.get(key);
                            Object oo2 = o2.get(key);
                            int comp = compareTo(oo, oo2, orderBy);
                            if (comp != 0) {
                                return comp;
                            }
                        }
                    }
                }
                return 0;
            }
        };
    }

    /**
     * The base comparator over row maps. compareTo casts both values to Comparable, so values
     * under one key must be non-null and comparable with each other when they reach it.
     */
    public static abstract class Ordering implements Comparator<Map<String, Object>> {
        
        @SuppressWarnings("unchecked")
        protected int compareTo(Object o, Object o2) {
            Comparable c = (Comparable) o;
            Comparable c2 = (Comparable) o2;
            return c.compareTo(c2);
        }

        /**
         * Sorts the caller's list in place.
         */
        public void sort(List<Map<String, Object>> list) {
            Collections.sort(list, this);
        }

        /**
         * Sorts a copy and leaves the input list untouched.
         */
        public List<Map<String, Object>> sortedCopy(List<Map<String, Object>> list) {
            List<Map<String, Object>> tmpList = Lists.newArrayList(list);
            sort(tmpList);
            return tmpList;
        }
        
        /**
         * Returns a subList view of the first n rows of the sorted copy; n must be between 0 and
         * the list size.
         */
        public List<Map<String, Object>> max(List<Map<String, Object>> list, int n) {
            List<Map<String, Object>> tmpList = sortedCopy(list);
            return tmpList.subList(0, n);
        }
    }

    /**
     * Treats null as greater than every value: nulls go last when ascending and first under
     * "desc". Any orderBy other than "desc" (case-insensitive), including null, sorts ascending.
     */
    public static abstract class NullsFirstOrdering extends Ordering {
        @SuppressWarnings("unchecked")
        protected int compareTo(Object o, Object o2, String orderBy) {
            // The same reference, including two nulls, counts as equal without calling compareTo.
            if (o == o2) {
                return 0;
            }
            if (StringUtils.equalsIgnoreCase("desc", orderBy)) {
                if (o == null) {
                    return -1;
                } else if (o2 == null) {
                    return 1;
                } else {
                    return compareTo(o2, o);
                }
            } else {
                if (o == null) {
                    return 1;
                } else if (o2 == null) {
                    return -1;
                } else {
                    return compareTo(o, o2);
                }
            }
        }
    }

    /**
     * Treats null as smaller than every value: nulls go first under "asc" and last otherwise. Any
     * orderBy other than "asc" (case-insensitive), including null, sorts descending.
     */
    public static abstract class NullsLastOrdering extends Ordering {
        @SuppressWarnings("unchecked")
        protected int compareTo(Object o, Object o2, String orderBy) {
            if (o == o2) {
                return 0;
            }

            if (StringUtils.equalsIgnoreCase("asc", orderBy)) {
                if (o == null) {
                    return -1;
                } else if (o2 == null) {
                    return 1;
                } else {
                    return compareTo(o, o2);
                }
            } else {
                if (o == null) {
                    return 1;
                } else if (o2 == null) {
                    return -1;
                } else {
                    return compareTo(o2, o);
                }
            }
        }
    }

    /**
     * Sorts rows by one key in descending order with nulls last, e.g. the values 3, null, 5 come
     * out as 5, 3, null.
     */
    public static Ordering getMapKeyOrdering(final String key) {
        return new Ordering() {
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                Object oo1 = o1.get(key);
                Object oo2 = o2.get(key);

                if (oo1 == null && oo2 == null) {
                    return 0;
                }

                if (oo1 == null) {
                    return 1;
                }
                if (oo2 == null) {
                    return -1;
                }

                return compareTo(oo2, oo1);
            }

        };
    }

}
