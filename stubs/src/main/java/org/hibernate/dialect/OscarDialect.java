/*
 * Replacement written for this build of an unavailable outside library (no Hibernate 3 dialect for
 * the Oscar (ShenTong) database, which speaks an Oracle-like SQL is published): the stock Hibernate Oracle10gDialect.
 */
package org.hibernate.dialect;

public class OscarDialect extends Oracle10gDialect {
}
