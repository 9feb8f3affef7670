package com.rentedex.ctp.form.util;

import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 字符串相关的函数.
 */
public class StringUtils {
  private final static int JAVA_LANG_LEN = "java.lang.".length();
  private static Log log = LogFactory.getLog(StringUtils.class);
  private static final Pattern pat = Pattern.compile("^([0-9]*|-)[0-9]+$");

  /**
   * 根据类型转成提示类型.
   *
   * @param aObject
   *          需要转换的参数
   * @return 转换后的字符串
   */
  private static final String getClassTypeToStr(Object aObject) {
    if (aObject == null) {
      return "";
    }

    String result = aObject.getClass().getName();
    if (result.startsWith("java.lang.")) {
      // java.lang.
      result = result.substring(JAVA_LANG_LEN);
      if (result.indexOf(".") > 0) {
        return " type=" + aObject.getClass().getName();
      }
    }

    return " type=" + result;
  }

  /**
   * 根据类型直接转成字符串.
   *
   * @param aName
   *          变量名称
   * @param aParam
   *          变量值
   * @param aBuilder
   *          保存缓存
   * @param aSpace
   *          变量前面的空格
   */
  public final static void param2String(String aName, Object aParam, StringBuilder aBuilder, int aSpace) {
    String nowSpace = space(aSpace);
    int subSpaceLen = (aSpace + 2);
    String subSpace = space(subSpaceLen);

    if (aParam == null) {
      aBuilder.append(nowSpace + aName + "=null\r\n");
      return;
    }

    // List类型
    if (aParam instanceof java.util.List) {
      List fList = (List) aParam;

      aBuilder.append(nowSpace + aName + "<List> Count=" + fList.size() + getClassTypeToStr(aParam) + " -------------\r\n");
      for (int i = 0; i < fList.size(); i++) {
        param2String("List item '" + i + "'", fList.get(i), aBuilder, subSpaceLen);
      }

      aBuilder.append(subSpace + "------------------- end <List>" + aName + "\r\n");
      return;
    }

    // Map类型
    if (aParam instanceof java.util.Map) {
      Map fMap = (Map) aParam;

      aBuilder.append(nowSpace + aName + "<Map> " + getClassTypeToStr(aParam) + " -------------\r\n");
      Iterator iter = fMap.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry item = (Map.Entry) iter.next();
        param2String("Key=" + item.getKey().toString() + " Value", item.getValue(), aBuilder, subSpaceLen);
      }

      aBuilder.append(subSpace + "------------------- end <Map>" + aName + "\r\n");
      return;
    }

    // Iterator
    if (aParam instanceof Iterator) {
      aBuilder.append(nowSpace + aName + "<Iterator> " + getClassTypeToStr(aParam) + " -------------\r\n");
      Iterator iter = (Iterator) aParam;
      while (iter.hasNext()) {
        Object item = iter.next();
        param2String("iter Value", item, aBuilder, subSpaceLen);
      }

      aBuilder.append(subSpace + "------------------- end <Iterator>" + aName + "\r\n");
      return;
    }

    // 其他类型
    aBuilder.append(nowSpace + aName + " = " + aParam.toString() + getClassTypeToStr(aParam) + "\r\n");
  }

  /**
   * 对象转字符串.
   *
   * @param aName
   *          变量名称
   * @param aParamList
   *          变量数组
   * @return 转换后的字串符
   */
  public final static String obj2Str(String aName, Object... aParamList) {
    return obj2StrSpace(aName, 0, aParamList);
  }

  /**
   * 对象转字符串.
   *
   * @param aName
   *          变量名称
   * @param aParamList
   *          变量数组
   * @return 转换后的字串符
   */
  public final static String obj2StrSpace(String aName, int aSpace, Object... aParamList) {
    StringBuilder fBuilder = new StringBuilder(300);

    int newSpace = aSpace;
    String nowSpace = space(newSpace);
    fBuilder.append(nowSpace + "名称:" + aName + "\r\n");

    newSpace += 2;
    for (int i = 0; i < aParamList.length; i += 2) {
      param2String(aParamList[i].toString(), aParamList[i + 1], fBuilder, newSpace);
    }

    return fBuilder.toString();
  }

  private final static String TEN_SPANCE = "          ";

  /**
   * 申请一个固定长度的缓存,针对空格申请.
   *
   * @param alen
   *          申请的长度
   * @return 申请的缓存
   */
  public final static String space(int alen) {
    StringBuilder fbuffer = new StringBuilder(alen);

    int loop = alen / 10;
    int mod = alen % 10;
    for (int i = 0; i < loop; i++) {
      fbuffer.append(TEN_SPANCE);
    }

    switch (mod) {
    case 1:
      fbuffer.append(" ");
      break;
    case 2:
      fbuffer.append("  ");
      break;
    case 3:
      fbuffer.append("   ");
      break;
    case 4:
      fbuffer.append("    ");
      break;
    case 5:
      fbuffer.append("     ");
      break;
    case 6:
      fbuffer.append("      ");
      break;
    case 7:
      fbuffer.append("       ");
      break;
    case 8:
      fbuffer.append("        ");
      break;
    case 9:
      fbuffer.append("         ");
      break;
    default:
      break;
    }

    return fbuffer.toString();
  }

  private static String codes[] = new String[11];

  static {
    codes[0] = "GB2312";
    codes[1] = "GBK";
    codes[2] = "HZ";
    codes[3] = "BIG5";
    codes[4] = "EUC-TW";
    codes[5] = "ISO_2022_CN";
    codes[6] = "UTF8";
    codes[7] = "UNICODE";
    codes[8] = "ASCII";
    codes[9] = "OTHER";
  }

  /**
   * 检测字符串编码.
   *
   * @param aStr
   *          检测的字符串
   * @return 编码格式,国标、国际化等.
   */
  public final static String detectCode(String aStr) {
    SinoDetect fdetectCode = new SinoDetect();
    int r = fdetectCode.detectEncoding(aStr.getBytes());
    return codes[r];
  }

  /**
   * 提取后缀名.
   *
   * @param aFilename
   *          检测的字符串
   * @return 提取后缀名
   */
  public final static String extractExt(String aFilename) {
    if (StringUtil.checkNull(aFilename)) {
      return "";
    }

    int findex = aFilename.lastIndexOf('.');
    if (findex < 0) {
      return "";
    }

    // 扩展缀
    return aFilename.substring(findex + 1);
  }

  /**
   * 转换Java字符串为XML字符串.
   * <p>
   * 一些字符需要替换，如引号
   *
   * </p>
   *
   * @param aValue
   *          Java字符
   * @return 转换后的字符串
   */
  public final static String Java2XMLStr(String aValue) {
    if ((aValue == null) || (aValue.length() <= 0)) {
      return aValue;
    }

    StringBuilder result = new StringBuilder(aValue.length() + 50);
    for (int i = 0; i < aValue.length(); i++) {
      char ftemp = aValue.charAt(i);

      // 替换后转字符串
      switch (ftemp) {
      case '"':
        result.append("&quot;"); // 需要处理双引号
        break;
      case '&':
        result.append("&amp;"); // 需要处理&
        break;
      case '\'':
        result.append("&apos;"); // 需要处理单引号
        break;
      case '<':
        result.append("&lt;"); // 需要处理小于
        break;
      case '>':
        result.append("&gt;"); // 需要处理大于
        break;
      default:
        result.append(ftemp);
        break;
      }
    }

    return result.toString();
  }

  /**
   * 把不合法的XML字符转换掉.
   *
   * @return 转换后的字符串
   */
  public static String stripNonValidXMLCharacters(String in, boolean isStrict) {
    StringBuilder out = new StringBuilder(); // Used to hold the output.
    char current; // Used to reference the current character.

    if (in == null || ("".equals(in)))
      return ""; // vacancy test.
    // isStrict=true,去掉芯片不兼容字符
    for (int i = 0; i < in.length(); i++) {
      current = in.charAt(i); // NOTE: No IndexOutOfBoundsException caught here; it should not happen.
      int curHex = in.codePointAt(i);
      i += Character.charCount(curHex) - 1;
      if ((curHex == 0x9) || (curHex == 0xA) || (curHex == 0xD) || ((curHex >= 0x20) && (curHex <= 0xD7FF))
          || ((curHex >= 0xE000) && (curHex <= 0xFFFD)) || ((curHex >= 0x10000) && (curHex <= 0x10FFFF))) {
        if (isStrict) { // 芯片不兼容字符
          if (!((curHex >= 0x007F && curHex <= 0x0084) || (curHex >= 0x0086 && curHex <= 0x009F)
              || (curHex >= 0xFDD0 && curHex <= 0xFDEF)
              || curHex == 0x01FFFE
              || curHex == 0x02FFFE
              || curHex == 0x03FFFE
              || curHex == 0x04FFFE
              || curHex == 0x05FFFE
              || curHex == 0x06FFFE
              || curHex == 0x07FFFE
              || curHex == 0x08FFFE || curHex == 0x09FFFE || curHex == 0x10FFFE)) {
            out.appendCodePoint(curHex);
          }
        } else { // isStrict=false时,直接拼
          out.appendCodePoint(curHex);
        }
      }
    }
    return out.toString();
  }

  /**
   * 转换Java字符串为JavaScript字符串.
   * <p>
   * 一些字符需要替换，如引号、回车等
   * </p>
   *
   * @param aValue
   *          Java字符
   * @return 转换后的字符串
   * @see
   * <pre>
   * 代码范例:
   * &lt;input type="button" value="Alert Message" onclick="alert('&lt;%=com.rentedex.ctp.form.util.StringUtils.Java2JavaScriptStr(&quot;\&quot;Hello \r\n \\ World\&quot;&quot;)%&gt;')" /&gt;
   *
   * @see 相关函数为JavaScript的转换，与HTML转换字符串在某些字符的替换上有区别
   * </pre>
   */
  public final static String Java2JavaScriptStr(String aValue) {
    if ((aValue == null) || (aValue.length() <= 0)) {
      return aValue;
    }

    StringBuilder result = new StringBuilder(aValue.length() + 10);
    for (int i = 0; i < aValue.length(); i++) {
      char ftemp = aValue.charAt(i);

      // 替换后转字符串
      switch (ftemp) {
      case '"':
        result.append("\\\"");
        break;
      case '\'':
        result.append("\\'");
        break;
      case '\n':
        result.append("\\n");
        break;
      case '\r':
        result.append("\\r");
        break;
      case '\t':
        result.append(ftemp);
        break;
      case '\\':
        result.append("\\\\");
        break;
      default:
        if (ftemp >= 0 && ftemp <= 9) {
          result.append("\\u000" + (int) ftemp);
        } else if (ftemp >= 10 && ftemp <= 15) {// A~F
          result.append("\\u000" + (char) (ftemp - 10 + 65));
        } else if (ftemp > 15 && ftemp <= 25) {
          result.append("\\u001" + (int) (ftemp - 16));
        } else if (ftemp > 25 && ftemp <= 31) {// A~F
          result.append("\\u001" + (char) (ftemp - 26 + 65));
        } else
          result.append(ftemp);
        break;
      }
    }

    return result.toString();
  }

  /**
   * 转换Java字符串为Html字符串.
   * <p>
   * 一些字符需要替换，如引号、回车等
   * </p>
   *
   * @param aValue
   *          Java字符
   * @return 转换后的字符串
   * @see
   * <pre>
   * 代码范例:
   * &lt;input type="button" value="Alert Message" onclick="alert('&lt;%=com.rentedex.ctp.form.util.StringUtils.Java2HtmlStr(&quot;\&quot;Hello \r\n \\ World\&quot;&quot;)%&gt;')" /&gt;
   *
   * @see 相关函数为Html的转换，与JavaScript转换字符串在某些字符的替换上有区别
   * </pre>
   */
  public final static String Java2HtmlStr(String aValue) {
    if ((aValue == null) || (aValue.length() <= 0)) {
      return aValue;
    }

    StringBuilder result = new StringBuilder(aValue.length() + 50);
    for (int i = 0; i < aValue.length(); i++) {
      char ftemp = aValue.charAt(i);

      // 替换后转字符串
      switch (ftemp) {
      case '"':
        result.append("&quot;"); // 需要处理双引号
        break;
      case ' ':
        result.append("&nbsp;");
        break;
      case '\u00a0':
        result.append("&nbsp;"); // 需要处理空格
        break;
      case '&':
        result.append("&amp;"); // 需要处理&
        break;
      case '<':
        result.append("&lt;"); // 需要处理小于
        break;
      case '>':
        result.append("&gt;"); // 需要处理大于
        break;
      case '\n':
        if (i + 1 < aValue.length() && aValue.charAt(i + 1) == '\r') {
          i++;
        }

        result.append("<br>");
        break;
      case '\r':
        if (i + 1 < aValue.length() && aValue.charAt(i + 1) == '\n') {
          i++;
        }

        result.append("<br>");
        break;
      default:
        result.append(ftemp);
        break;
      }
    }

    return result.toString();
  }

  /**
   * 把字符变为整形,不成功返回默认值.
   */
  public final static int s2i(String source, int defaultValue) {
    try {
      return Integer.parseInt(source);
    } catch (Exception e) {
    }

    return defaultValue;
  }

  /**
   * 读取文件的内容,不存在返回null.
   */
  public static byte[] readFileData(String aFileName) {
    InputStream fin = null;
    try {
      File ffile = new File(aFileName);
      if (!ffile.exists()) {
        log.warn("文件[" + aFileName + "]不存在");
        return null;
      }

      // 以文件操作
      fin = (new FileInputStream(ffile));
      if (fin == null) {
        log.warn("读取文件[" + aFileName + "]输入流不存在");
        return null;
      }

      // 变量
      byte[] ftemp = new byte[8192];
      ByteArrayOutputStream fbyteout = new ByteArrayOutputStream(8192);

      // 循环获取
      for (int flen = 0; flen >= 0; flen = fin.read(ftemp)) {
        if (flen > 0)
          fbyteout.write(ftemp, 0, flen);
      }

      ftemp = fbyteout.toByteArray();
      return ftemp;
    } catch (Exception ex) {
      log.error("读取文件[" + aFileName + "]异常", ex);
    } finally {
      try {
        if (fin != null)
          fin.close();
      } catch (Exception e) {
      }
    }

    return null;
  }

  /**
   * 读取文件内容,代码文件.
   */
  public static String readFileToString(String aFileName) {
    try {
      byte[] result = StringUtils.readFileData(aFileName);
      if (result == null)
        return "";
      return new String(result);
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
    }

    return "";
  }

  /**
   * 转换Java字符串为数据库字符串(区分各数据库).
   *
   * @param aValue
   *          Java字符
   * @return 转换后的字符串
   */
  public static String Java2DBStr(String aValue) {
    if ("mysql".equals(TDBObjectUtils.getDBType())) {
      return Java2MySQLStr(aValue);
    } else if ("oracle".equals(TDBObjectUtils.getDBType()) || "dm dbms".equals(TDBObjectUtils.getDBType())) {
      return Java2OracleStr(aValue);
    } else if ("mssql".equals(TDBObjectUtils.getDBType())) {
      return Java2MSSqlStr(aValue);
    } else {
      return null;
    }
  }

  /**
   * 转换Java字符串为MySql字符串.
   * <p>
   * 一些字符需要替换，如引号
   * </p>
   *
   * @param aValue
   *          Java字符
   * @return 转换后的字符串
   */
  private static String Java2MySQLStr(String aValue) {
    if ((aValue == null) || (aValue.length() <= 0)) {
      return aValue;
    }

    StringBuilder result = new StringBuilder();
    for (int i = 0; i < aValue.length(); i++) {
      char ftemp = aValue.charAt(i);

      // 替换后转字符串
      switch (ftemp) {
      case '"':
        result.append("\\\""); // 需要处理双引号
        break;
      case '\\':
        result.append("\\\\"); // 需要处理反斜杠
        break;
      case '\'':
        result.append("\\'"); // 需要处理单引号
        break;
      default:
        result.append(ftemp);
        break;
      }
    }

    return "'" + result.toString() + "'";
  }

  /**
   * 转换Java字符串为Oracle字符串.
   * <p>
   * 一些字符需要替换，如引号
   * </p>
   *
   * @param aValue
   *          Java字符
   * @return 转换后的字符串
   */
  private static String Java2OracleStr(String aValue) {
    if ((aValue == null) || (aValue.length() <= 0)) {
      return aValue;
    }

    StringBuilder result = new StringBuilder();
    for (int i = 0; i < aValue.length(); i++) {
      char ftemp = aValue.charAt(i);

      // 替换后转字符串
      switch (ftemp) {
      case '\'':
        result.append("''"); // 需要处理单引号
        break;
      default:
        result.append(ftemp);
        break;
      }
    }

    return Transfer(result.toString());
  }

  /**
   * 把字符串中的&拆出来,用chr(38)拼接,其余部分加单引号.
   */
  private static String Transfer(String value) {
    StringBuilder sbStr1 = new StringBuilder();
    StringBuilder sbStr3 = new StringBuilder();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c != '&') {
        sbStr1.append(c);
      } else {
        if (sbStr1.length() != 0) {
          sbStr3.append("'").append(sbStr1.toString()).append("'");
        }
        sbStr1 = new StringBuilder();

        if (i == 0 && value.length() == 1) {
          sbStr3.append("chr(38)");// &
        } else if (i == value.length() - 1 && value.length() != 1) {
          // 最后一个字符
          if (value.charAt(i - 1) != '&') {
            sbStr3.append("||chr(38)");
          } else {
            sbStr3.append("chr(38)");
          }
        } else if (i == 0 || value.charAt(i - 1) == '&') {
          sbStr3.append("chr(38)||");
        } else {
          sbStr3.append("||chr(38)||");
        }
      }
    }

    if (sbStr1.length() != 0)
      sbStr3.append("'").append(sbStr1.toString()).append("'");
    value = sbStr3.toString();
    return value;
  }

  /**
   * 转换Java字符串为MSSqlServer字符串.
   * <p>
   * 一些字符需要替换，如引号
   * </p>
   *
   * @param aValue
   *          Java字符
   * @return 转换后的字符串
   */
  private static String Java2MSSqlStr(String aValue) {
    if ((aValue == null) || (aValue.length() <= 0)) {
      return aValue;
    }

    StringBuilder result = new StringBuilder();
    for (int i = 0; i < aValue.length(); i++) {
      char ftemp = aValue.charAt(i);

      // 替换后转字符串
      switch (ftemp) {
      case '\'':
        result.append("''"); // 需要处理单引号
        break;
      default:
        result.append(ftemp);
        break;
      }
    }

    return Transfer(result.toString());
  }

  /**
   * 转换String数组为用,分割的String字符串形式.
   */
  public static String arrayToString(String[] strArray) {
    if (strArray == null || strArray.length == 0)
      return "";

    StringBuilder returnValue = new StringBuilder("");
    for (int i = 0; i < strArray.length; i++) {
      returnValue.append(strArray[i] + (i == strArray.length - 1 ? "" : ","));
    }

    return returnValue.toString();
  }

  /**
   * 转换long数组为用,分割的String字符串形式.
   */
  public static String arrayToString(long[] strArray) {
    if (strArray == null || strArray.length == 0)
      return "";

    StringBuilder returnValue = new StringBuilder("");
    for (int i = 0; i < strArray.length; i++) {
      returnValue.append(strArray[i] + (i == strArray.length - 1 ? "" : ","));
    }

    return returnValue.toString();
  }

  /**
   * 转换Long数组为用,分割的String字符串形式.
   */
  public static String arrayToString(Long[] strArray) {
    if (strArray == null || strArray.length == 0)
      return "";

    StringBuilder returnValue = new StringBuilder("");
    for (int i = 0; i < strArray.length; i++) {
      returnValue.append(strArray[i] + (i == strArray.length - 1 ? "" : ","));
    }

    return returnValue.toString();
  }

  /**
   * 转换int数组为用,分割的String字符串形式.
   */
  public static String arrayToString(int[] strArray) {
    if (strArray == null || strArray.length == 0)
      return "";

    StringBuilder returnValue = new StringBuilder("");
    for (int i = 0; i < strArray.length; i++) {
      returnValue.append(strArray[i] + (i == strArray.length - 1 ? "" : ","));
    }

    return returnValue.toString();
  }

  /**
   * 用于字符串最后某个字符串替换.
   *
   * @param string
   *          原字符串
   * @param toReplace
   *          需要替换的字符串
   * @param replacement
   *          需要替换的字符串
   * @return 返回替换后的字符串
   */
  public static String replaceLast(String string, String toReplace, String replacement) {
    if (null == string) {
      return string;
    }
    int pos = string.lastIndexOf(toReplace); // 寻找被替换的字符串的最后一个位置
    if (pos > -1) {
      return string.substring(0, pos) + replacement + string.substring(pos + toReplace.length(), string.length());
    }
    return string;
  }

  /**
   * 返回表名--↗之前的字符串.
   *
   * @param aName
   *          字串符
   * @return 转换后的字符串
   */
  public final static String AddTableName(String aName) {
    int findex = aName.indexOf('↗');
    if (findex < 0) {
      return aName;
    }

    return aName.substring(0, findex);
  }

  /**
   * 返回字段名--↗之后的字符串.
   *
   * @param aName
   *          字串符
   * @return 转换后的字符串
   */
  public final static String AddFieldName(String aName) {
    int findex = aName.indexOf('↗');
    if (findex < 0) {
      return aName;
    }

    return aName.substring(findex + 1);
  }

  /**
   * 根据数目获取字符串.
   *
   * @param i
   *          字串符
   * @param l
   *          长度
   * @return 转换后的字符串
   */
  public static String getFieldNumByCount(long i, int l) {
    String ret = "" + i;
    String zero = "";
    int len = ret.length();
    if (len <= l) {
      for (int k = 0; k < l - len; k++) {
        zero += "0";
      }
    }

    return zero + ret;
  }

  private static String[] str = { "Member", "Department", "Team", "Level", "Post", "Account", "Department0", "Department1" };

  /**
   * 根据字符转换授权类型id.
   *
   * @param oldType
   *          字串符
   * @return 授权类型id
   */
  public static int changeType(String oldType) {
    if (isIn(oldType)) {
      for (int i = 0; i < str.length; i++) {
        if ("Member".equals(oldType)) {
          return 0;
        }
        if ("Department".equals(oldType) || "Department0".equals(oldType)) {
          return 1;
        }
        if ("Team".equals(oldType)) {
          return 2;
        }
        if ("Level".equals(oldType)) {
          return 3;
        }
        if ("Post".equals(oldType)) {
          return 4;
        }
        if ("Account".equals(oldType)) {
          return 5;
        }
        if ("Department1".equals(oldType)) {
          return 6;
        }
      }
    }
    return 0;
  }

  /**
   * 根据授权类型id转换字符.
   *
   * @param typeId
   *          授权类型id
   * @return 字串符
   */
  public static String getTypeByTypeId(int typeId) {
    if (typeId == 0)
      return "Member";
    else if (typeId == 1)
      return "Department";
    else if (typeId == 2)
      return "Team";
    else if (typeId == 3)
      return "Level";
    else if (typeId == 4)
      return "Post";
    else if (typeId == 5)
      return "Account";
    else if (typeId == 6) {
      return "Department";
    }

    return "";
  }

  /**
   * 判断ownerType是否存在str里.
   *
   * @param typename
   *          字串符
   * @return true或false
   */
  private static boolean isIn(String typename) {
    for (int i = 0; i < str.length; i++) {
      if (typename.equals(str[i]))
        return true;
    }
    return false;
  }

  /**
   * 判断某个字符出现的次数.
   *
   * @param str1
   *          原字符串
   * @param str2
   *          判断的字符串
   * @return 字串符出现的次数
   */
  public static int countStr(String str1, String str2) {
    int count = 0;
    if (str1 == null || str2 == null) {
      count = 0;
    } else {
      Pattern p = Pattern.compile(Pattern.quote(str2), Pattern.CASE_INSENSITIVE);
      Matcher m = p.matcher(str1);
      for (; m.find(); count++)
        ;
    }
    return count;
  }

  /**
   * 在字符串后补空格到指定长度,已超过长度时原样返回.
   */
  public static String fixStrWithSpace(String str, int len) {
    char[] chars = str.toCharArray();
    if (chars.length > len)
      return str;
    else {
      int space = len - chars.length;
      String spaces = StringUtils.space(space);
      str += spaces;
      return str;
    }
  }

  /**
   * 功能描述:判断字符串是否是整数.
   *
   * @param str
   *          String
   * @return 是整数返回true,否则返回false
   */
  public static boolean isInteger(String str) {
    if (Strings.isEmpty(str)) {
      return false;
    }
    Matcher m = pat.matcher(str);
    return m.find();
  }

}
