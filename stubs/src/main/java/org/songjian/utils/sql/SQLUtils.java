/*
 * Replacement written for this build of an unavailable outside library (the org.songjian utility
 * jar used by the monitor): runs SQL through JDBC.
 */
package org.songjian.utils.sql;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Scanner;

public final class SQLUtils {
    private SQLUtils() {
    }

    /**
     * Sets the parameters (1-based, in order) and executes the statement: the update count for an
     * update, or true when it gave a result set.
     */
    public static Object execPS(PreparedStatement ps, Object... params) throws Exception {
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
        }
        if (ps.execute()) {
            return Boolean.TRUE;
        }
        return Integer.valueOf(ps.getUpdateCount());
    }

    /** Runs the ';'-separated statements of a class-path resource on the connection. */
    public static void execResourceSQL(Connection con, String resourceName) throws SQLException {
        String script;
        try {
            script = readResource(resourceName);
        } catch (IOException e) {
            throw new SQLException(e);
        }
        Statement st = con.createStatement();
        try {
            for (String sql : script.split(";")) {
                if (!sql.trim().isEmpty()) {
                    st.execute(sql.trim());
                }
            }
        } finally {
            st.close();
        }
    }

    private static String readResource(String name) throws IOException {
        String path = name.startsWith("/") ? name.substring(1) : name;
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new IOException("resource not found: " + name);
        }
        try {
            Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A");
            return s.hasNext() ? s.next() : "";
        } finally {
            in.close();
        }
    }
}
