/*
 * Replacement written for this build of an unavailable outside library (no Hibernate 3 dialect for
 * the Kingbase 8 database, which speaks a PostgreSQL-like SQL is published): the stock Hibernate PostgreSQLDialect.
 */
package org.hibernate.dialect;

public class Kingbase8Dialect extends PostgreSQLDialect {
}
