/*
 * Checks that Oracle escaping returns non-null text for terms containing "_" and "%".
 */
package com.rentedex.ctp.util;

import org.junit.Test;

public class SQLWildcardUtilTest {
    
    @Test
    public void testEscape(){
        SQLWildcardEscaper escaper = SQLWildcardEscaper.getInstance(SQLWildcardEscaper.ProviderType.Oracle);
        assert(escaper.escape("王_明") != null);
        assert(escaper.escape("王%明") != null);
    };
}
