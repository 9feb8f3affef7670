/*
 * Defines the numeric error codes for InfoPath form import and turns a code into a localized
 * message for the BusinessException superclass. The one-argument constructor uses getErrorMsg and
 * gives only the code's own text. The two-argument constructor puts the InfoPath label and a
 * caller-supplied name first, then appends getErrorMsgDetail. Both lookup methods are static
 * switches over the same constants, so they can run inside the super call.
 */
package com.rentedex.ctp.form.util.infopath;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;

/**
 * Form import error whose message is looked up from error codes 2001 to 2024 through ResourceUtil.
 */
public class InfoPathParseException extends BusinessException {

    /**
     * Keep this value fixed so that serialized instances stay readable after the class changes.
     */
    private static final long serialVersionUID = -9137040425033839133L;

    // =========================================================
    // 定义错误码
    // =========================================================
    // 文档编码错误编码
    public static final int C_iParseErrode_UnsupportedEncoding = 2001;

    // 文档格式错误
    public static final int C_iParseErrode_DocumentError = 2002;

    // 无内容错误
    public static final int C_iParseErrode_NoneContent = 2003;

    // 非法访问错误
    public static final int C_iParseErrode_IllegalAccess = 2004;

    // 调用目标错误
    public static final int C_iParseErrode_InvocationTarget = 2005;

    // 读取资源错误
    public static final int C_iParseErrode_ReadResourceError = 2006;

    // 富文本框错误分析
    public static final int C_iParseErrode_RichTextError = 2007;
    
    // 日期时间控件错误分析
    public static final int C_iParseErrode_DTPickerError = 2008;
    
    // 项目符号式列表错误分析
    public static final int C_iParseErrode_BulletedListError = 2009;
    
    // 编号列表错误分析
    public static final int C_iParseErrode_NumberedListError = 2010;
    //纯文本式列表错误分析
    public static final int C_iParseErrode_PlainListError = 2011;
    
    //表达式框错误分析
    public static final int C_iParseErrode_ExpressionBoxError = 2012;
    
    //下拉框控件错误分析
    public static final int C_iParseErrode_DropDownError= 2013;

    //列表框控件错误分析
    public static final int C_iParseErrode_ListBoxError= 2014;
    
    //选项按钮控件错误分析
    public static final int C_iParseErrode_OptionButtonError= 2015;
    
    //按钮控件错误分析
    public static final int C_iParseErrode_ButtonError= 2016;
    
    //墨迹图片错误分析
    public static final int C_iParseErrode_InkpictureError= 2017;
    
    //内联图片错误分析
    public static final int C_iParseErrode_InlineImageError= 2018;
    
    /**
     * Section code 2019; both switches map it to the key InfoPathParse.SectionError.
     */
    public static final int C_iParseErrode_SectionError= 2019;
    
    //锚点错误分析
    public static final int C_iParseErrode_AnchorError= 2020;
    
    /**
     * Code 2021; both switches map it to the key InfoPathParse.RtInRsError.
     */
    public static final int C_iParseErrode_RtInRsError= 2021;
    
    /**
     * Code 2022; both switches map it to the key InfoPathParse.SAXError.
     */
    public static final int C_iParseErrode_SAXError= 2022;
    
    /**
     * Check box code 2023; both switches map it to the key InfoPathParse.CheckBoxError.
     */
    public static final int C_iParseErrode_CheckBoxError= 2023;
    
    /**
     * Highest code in use, 2024; the values run without gaps from 2001. A new code must differ
     * from all of them, because two equal constants would give duplicate case labels, which Java
     * rejects at compile time.
     */
    public static final int C_iParseErrode_FieldAttributeError= 2024;

    /**
     * Message is the plain text for the code. An unknown code gives an empty message rather than
     * an error.
     */
    public InfoPathParseException(int aErrCode) {
        // getErrorMsg is static, which is what lets it run inside the super call, where no
        // instance state exists yet. Example: new InfoPathParseException(2003) carries the
        // InfoPathParse.NoneContent text, while 1999 carries an empty message.
        super(InfoPathParseException.getErrorMsg(aErrCode));
    }

    /**
     * Message is the InfoPath label, then the given name, then the detail text for the code,
     * joined with no separators. Example: code 2008 appends the date label text.
     */
    public InfoPathParseException(String name, int aErrCode) {
        // This is plain string concatenation: a null name appears as the text null, and an unknown
        // code adds nothing, which leaves the label plus the name. Example: name Field1 with code
        // 2013 gives the label text, then Field1, then the InfoPathParse.DropDownError text, with
        // no spaces added.
        super(ResourceUtil.getString("form.xsd.infopath.label") + name + InfoPathParseException.getErrorMsgDetail(aErrCode));
    }

    /**
     * Each new code must be added to this switch and to getErrorMsgDetail, otherwise its message
     * is empty. Any int outside the defined cases returns "".
     */
    public static String getErrorMsg(int aErrCode) {
        // Starts as the empty string, so any code that matches no case returns it unchanged; there
        // is no default branch.
        String errMsg = "";
        // Case labels must be compile-time constants, which these static final ints are. Every
        // case ends in break, so one key is looked up per matching code and the order of the cases
        // does not change the result.
        switch (aErrCode) {
            case C_iParseErrode_UnsupportedEncoding:
                errMsg = ResourceUtil.getString("InfoPathParse.UnsupportedEncoding");
                break;
            case C_iParseErrode_DocumentError:
                errMsg = ResourceUtil.getString("InfoPathParse.Document");
                break;
            case C_iParseErrode_NoneContent:
                errMsg = ResourceUtil.getString("InfoPathParse.NoneContent");
                break;
            case C_iParseErrode_IllegalAccess:
                errMsg = ResourceUtil.getString("InfoPathParse.IllegalAccess");
                break;
            case C_iParseErrode_InvocationTarget:
                errMsg = ResourceUtil.getString("InfoPathParse.InvocationTarget");
                break;
            case C_iParseErrode_ReadResourceError:
                errMsg = ResourceUtil.getString("InfoPathParse.ReadResourceError");
                break;
            case C_iParseErrode_RichTextError:
                errMsg = ResourceUtil.getString("InfoPathParse.RichTextError");
                break;
            // Here code 2008 reads InfoPathParse.DTPickerError; the name-based path reads a
            // different key for the same code.
            case C_iParseErrode_DTPickerError:
                errMsg = ResourceUtil.getString("InfoPathParse.DTPickerError");
                break;
            case C_iParseErrode_BulletedListError:
                errMsg = ResourceUtil.getString("InfoPathParse.BulletedListError");
                break;
            case C_iParseErrode_NumberedListError:
                errMsg = ResourceUtil.getString("InfoPathParse.NumberedListError");
                break;
            case C_iParseErrode_PlainListError:
                errMsg = ResourceUtil.getString("InfoPathParse.PlainListError");
                break;
            case C_iParseErrode_ExpressionBoxError:
                errMsg = ResourceUtil.getString("InfoPathParse.ExpressionBoxError");
                break;
            case C_iParseErrode_DropDownError:
                errMsg = ResourceUtil.getString("InfoPathParse.DropDownError");
                break;
            case C_iParseErrode_ListBoxError:
                errMsg = ResourceUtil.getString("InfoPathParse.ListBoxError");
                break;
            case C_iParseErrode_OptionButtonError:
                errMsg = ResourceUtil.getString("InfoPathParse.OptionButtonError");
                break;
            case C_iParseErrode_ButtonError:
                errMsg = ResourceUtil.getString("InfoPathParse.ButtonError");
                break;
            case C_iParseErrode_InkpictureError:
                errMsg = ResourceUtil.getString("InfoPathParse.InkpictureError");
                break;
            case C_iParseErrode_InlineImageError:
                errMsg = ResourceUtil.getString("InfoPathParse.InlineImageError");
                break;
            case C_iParseErrode_SectionError:
                errMsg = ResourceUtil.getString("InfoPathParse.SectionError");
                break;
            case C_iParseErrode_AnchorError:
                errMsg = ResourceUtil.getString("InfoPathParse.AnchorError");
                break;
            case C_iParseErrode_RtInRsError:
                errMsg = ResourceUtil.getString("InfoPathParse.RtInRsError");
                break;
            case C_iParseErrode_SAXError:
                errMsg =  ResourceUtil.getString("InfoPathParse.SAXError");
                break;
            case C_iParseErrode_CheckBoxError:
                errMsg =  ResourceUtil.getString("InfoPathParse.CheckBoxError");
                break;
            case C_iParseErrode_FieldAttributeError:
                errMsg = ResourceUtil.getString("InfoPathParse.FieldAttributeError");
                break;
        }
        // Returns the ResourceUtil text for the matched key, or the initial empty string.
        return errMsg;
    }
    
    /**
     * Same keys as getErrorMsg, except the date-time picker code uses
     * form.xsd.infopath.date.label. This switch feeds the constructor that takes a name.
     */
    public static String getErrorMsgDetail(int aErrCode) {
        // For an unmatched code this empty string is the result, so the name-based message then
        // ends right after the name.
        String errMsg = "";
        // Keep these cases in step with getErrorMsg. A renamed key must be changed in both
        // switches, except for the 2008 case, which reads its own key here.
        switch (aErrCode) {
            case C_iParseErrode_UnsupportedEncoding:
                errMsg = ResourceUtil.getString("InfoPathParse.UnsupportedEncoding");
                break;
            case C_iParseErrode_DocumentError:
                errMsg = ResourceUtil.getString("InfoPathParse.Document");
                break;
            case C_iParseErrode_NoneContent:
                errMsg = ResourceUtil.getString("InfoPathParse.NoneContent");
                break;
            case C_iParseErrode_IllegalAccess:
                errMsg = ResourceUtil.getString("InfoPathParse.IllegalAccess");
                break;
            case C_iParseErrode_InvocationTarget:
                errMsg = ResourceUtil.getString("InfoPathParse.InvocationTarget");
                break;
            case C_iParseErrode_ReadResourceError:
                errMsg = ResourceUtil.getString("InfoPathParse.ReadResourceError");
                break;
            case C_iParseErrode_RichTextError:
                errMsg = ResourceUtil.getString("InfoPathParse.RichTextError");
                break;
            // The date-time picker is the only case that differs. With a name given, the message
            // ends with the date label text instead of InfoPathParse.DTPickerError, which only the
            // one-argument constructor uses.
            case C_iParseErrode_DTPickerError:
                errMsg = ResourceUtil.getString("form.xsd.infopath.date.label");
                break;
            case C_iParseErrode_BulletedListError:
                errMsg = ResourceUtil.getString("InfoPathParse.BulletedListError");
                break;
            case C_iParseErrode_NumberedListError:
                errMsg = ResourceUtil.getString("InfoPathParse.NumberedListError");
                break;
            case C_iParseErrode_PlainListError:
                errMsg = ResourceUtil.getString("InfoPathParse.PlainListError");
                break;
            case C_iParseErrode_ExpressionBoxError:
                errMsg = ResourceUtil.getString("InfoPathParse.ExpressionBoxError");
                break;
            case C_iParseErrode_DropDownError:
                errMsg = ResourceUtil.getString("InfoPathParse.DropDownError");
                break;
            case C_iParseErrode_ListBoxError:
                errMsg = ResourceUtil.getString("InfoPathParse.ListBoxError");
                break;
            case C_iParseErrode_OptionButtonError:
                errMsg = ResourceUtil.getString("InfoPathParse.OptionButtonError");
                break;
            case C_iParseErrode_ButtonError:
                errMsg = ResourceUtil.getString("InfoPathParse.ButtonError");
                break;
            case C_iParseErrode_InkpictureError:
                errMsg = ResourceUtil.getString("InfoPathParse.InkpictureError");
                break;
            case C_iParseErrode_InlineImageError:
                errMsg = ResourceUtil.getString("InfoPathParse.InlineImageError");
                break;
            case C_iParseErrode_SectionError:
                errMsg = ResourceUtil.getString("InfoPathParse.SectionError");
                break;
            case C_iParseErrode_AnchorError:
                errMsg = ResourceUtil.getString("InfoPathParse.AnchorError");
                break;
            case C_iParseErrode_RtInRsError:
                errMsg = ResourceUtil.getString("InfoPathParse.RtInRsError");
                break;
            case C_iParseErrode_SAXError:
                errMsg =  ResourceUtil.getString("InfoPathParse.SAXError");
                break;
            case C_iParseErrode_CheckBoxError:
                errMsg =  ResourceUtil.getString("InfoPathParse.CheckBoxError");
                break;
            case C_iParseErrode_FieldAttributeError:
                errMsg = ResourceUtil.getString("InfoPathParse.FieldAttributeError");
                break;
        }
        // The result goes straight into the concatenation in the name-based constructor.
        return errMsg;
    }
}
