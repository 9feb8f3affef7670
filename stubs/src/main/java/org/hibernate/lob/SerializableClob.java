/*
 * Replacement written for this build of a Hibernate 3.3 type that Hibernate 3.5+ (needed by Spring 4.3's
 * orm.hibernate3) no longer has: a serializable Clob, of which ClassUtil uses the Clob members only.
 */
package org.hibernate.lob;

import java.io.Serializable;
import java.sql.Clob;

public interface SerializableClob extends Clob, Serializable {
}
