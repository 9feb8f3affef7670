package com.rentedex.ctp.workflow.codeformat;

import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.util.StringUtil;

public class JavaCodeFormat {

    /**
     * The source comes back unchanged, wrapped in a buffer; no reformatting is done here.
     */
    public static StringBuffer format(String source)   throws BPMException{
        return new StringBuffer(source);
    }

    public static String formatMethod(String method) throws BPMException {
        // Null input or input shorter than 6 characters yields "".
        if (method != null && method.length() >= 6) {
            // wrap the method body in a dummy class; the text between the two leading ';' serves as line-break placeholder
            StringBuffer buffer = format(new StringBuilder("class C{void m(){;;").append(method).append(";}}").toString());
            String methodStr = buffer.toString();
            // The wrapper prefix has no ';', so the first two ';' found are always the wrapper's.
            // For "a();" the wrapped text is "class C{void m(){;;a();;}}"; cutting at the last ';'
            // and then after the second ';' leaves "a();".
            methodStr = methodStr.substring(0, methodStr.lastIndexOf(";"));
            int first = methodStr.indexOf(";");
            int next = methodStr.indexOf(";", first + 1);
            String placeStr = methodStr.substring(first + 1, next);
            methodStr = methodStr.substring(next + 1, methodStr.length());
            methodStr = methodStr.substring(findFirstPlace(methodStr));
            methodStr = StringUtil.replaceMarkAll(methodStr, placeStr, "\n");
            methodStr = methodStr.replaceAll("\r\n\n", "\n");
            return methodStr;
        }
        return "";
    }

    // index of the first character that is not a line break or a space
    private static int findFirstPlace(String str) {
        if (str == null) {
            return 0;
        }
        int num;
        for (num = 0; num < str.length(); num++) {
            char c = str.charAt(num);
            if (c != '\r' && c != '\n' && c != ' ') {
                return num;
            }
        }
        // If the string is all breaks and spaces, this returns its length, so the caller's
        // substring gives "".
        return num;
    }
}
