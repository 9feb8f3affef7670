package com.rentedex.ctp.workflow.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 流程引擎用的字符串工具；判空等转给 com.rentedex.ctp.util.Strings，另有流程 XML 入库时的压缩和解压
 * （gzip 后 Base64）。
 */
public class Strings {

    public static boolean isBlank(String s) {
        return com.rentedex.ctp.util.Strings.isBlank(s);
    }

    public static boolean isNotBlank(String s) {
        return com.rentedex.ctp.util.Strings.isNotBlank(s);
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean isDigits(String s) {
        return com.rentedex.ctp.util.Strings.isDigits(s);
    }

    public static String escapeJavascript(String s) {
        return com.rentedex.ctp.util.Strings.escapeJavascript(s);
    }

    /**
     * 压缩：gzip 后 Base64；null 原样返回。
     */
    public static String compress(String s) {
        if (s == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(bos);
            gz.write(s.getBytes(StandardCharsets.UTF_8));
            gz.close();
            return Base64.getEncoder().encodeToString(bos.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 解压 compress 的结果；不是压缩内容（旧数据存的是明文 XML）时原样返回。
     */
    public static String uncompress(String s) {
        if (s == null || s.isEmpty() || s.trim().startsWith("<")) {
            return s;
        }
        try {
            byte[] data = Base64.getDecoder().decode(s.trim());
            GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = gz.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            gz.close();
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        } catch (IOException e) {
            return s;
        }
    }

    /**
     * 还原页面 JavaScript escape() 的结果（%XX 与 %uXXXX）；不合法的转义原样保留。
     */
    public static String unescape(String s) {
        if (s == null || s.indexOf('%') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '%') {
                if (i + 1 < s.length() && s.charAt(i + 1) == 'u' && isHex(s, i + 2, 4)) {
                    sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                }
                if (isHex(s, i + 1, 2)) {
                    sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 3;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    private static boolean isHex(String s, int from, int len) {
        if (from + len > s.length()) {
            return false;
        }
        for (int k = from; k < from + len; k++) {
            if (Character.digit(s.charAt(k), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
