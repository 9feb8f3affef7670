/*
 * Maps numeric InfoPath parse error codes to localized message text and carries that text as a
 * BusinessException message. The codes are public constants from 2001 to 2024, and two static
 * lookups turn a code into a message through ResourceUtil keys. The one-argument constructor uses
 * the plain lookup. The two-argument constructor builds a sentence of a localized label, a
 * caller-supplied name and the detail lookup.
 */
package com.rentedex.ctp.form.util.infopath;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;

/**
 * Adds no state of its own: the code is consumed while building the message and is not kept, so a
 * catcher can only read the final text.
 */
public class InfoPathParseException extends BusinessException {
    private static final long serialVersionUID = 1L;
    
    /**
     * The codes run from 2001 to 2024 with no gaps. Each one has a matching case in both
     * getErrorMsg and getErrorMsgDetail, so adding a code means adding a case to both switches.
     */
    public static final int C_iParseErrode_UnsupportedEncoding = 2001;
    public static final int C_iParseErrode_DocumentError       = 2002;
    public static final int C_iParseErrode_NoneContent         = 2003;
    public static final int C_iParseErrode_IllegalAccess       = 2004;
    public static final int C_iParseErrode_InvocationTarget    = 2005;
    public static final int C_iParseErrode_ReadResourceError   = 2006;
    public static final int C_iParseErrode_RichTextError       = 2007;
    public static final int C_iParseErrode_DTPickerError       = 2008;
    public static final int C_iParseErrode_BulletedListError   = 2009;
    public static final int C_iParseErrode_NumberedListError   = 2010;
    public static final int C_iParseErrode_PlainListError      = 2011;
    public static final int C_iParseErrode_ExpressionBoxError  = 2012;
    public static final int C_iParseErrode_DropDownError       = 2013;  
    public static final int C_iParseErrode_ListBoxError        = 2014;
    public static final int C_iParseErrode_OptionButtonError   = 2015;
    public static final int C_iParseErrode_ButtonError         = 2016;
    public static final int C_iParseErrode_InkpictureError     = 2017;
    public static final int C_iParseErrode_InlineImageError    = 2018;
    public static final int C_iParseErrode_SectionError        = 2019;
    public static final int C_iParseErrode_AnchorError         = 2020;
    public static final int C_iParseErrode_RtInRsError         = 2021;
    public static final int C_iParseErrode_SAXError            = 2022;
    public static final int C_iParseErrode_CheckBoxError       = 2023;
    public static final int C_iParseErrode_FieldAttributeError = 2024;

    /**
     * The message is only the text for the code. A code outside 2001 to 2024 gives an empty
     * message rather than an error.
     */
    public InfoPathParseException(int aErrCode) {
        super(getErrorMsg(aErrCode));
    }
    
    /**
     * The message is built as label + name + detail with no separators. For example, name "field1"
     * with code 2008 gives the "form.xsd.infopath.label" text, then "field1", then the
     * "form.xsd.infopath.date.label" text. This is the same pattern InfoPath_xsd uses when it
     * rejects a field by type.
     */
    public InfoPathParseException(String name,int aErrCode){
    	super(ResourceUtil.getString("form.xsd.infopath.label")+name+getErrorMsgDetail(aErrCode));
    }

    /**
     * Resolves the code through a switch to one "InfoPathParse.*" resource key per code and
     * returns the localized text.
     */
    public static String getErrorMsg(int aErrCode) {
        switch (aErrCode) {
            case C_iParseErrode_UnsupportedEncoding:
                return ResourceUtil.getString("InfoPathParse.UnsupportedEncoding");
            case C_iParseErrode_DocumentError:
                return ResourceUtil.getString("InfoPathParse.Document");
            case C_iParseErrode_NoneContent:
                return ResourceUtil.getString("InfoPathParse.NoneContent");
            case C_iParseErrode_InvocationTarget:
                return ResourceUtil.getString("InfoPathParse.InvocationTarget");
            case C_iParseErrode_IllegalAccess:
                return ResourceUtil.getString("InfoPathParse.IllegalAccess");
            case C_iParseErrode_ReadResourceError:
                return ResourceUtil.getString("InfoPathParse.ReadResourceError");
            case C_iParseErrode_RichTextError:
                return ResourceUtil.getString("InfoPathParse.RichTextError");
            case C_iParseErrode_DTPickerError:
                return ResourceUtil.getString("InfoPathParse.DTPickerError");
            case C_iParseErrode_BulletedListError:
                return ResourceUtil.getString("InfoPathParse.BulletedListError");
            case C_iParseErrode_NumberedListError:
                return ResourceUtil.getString("InfoPathParse.NumberedListError");
            case C_iParseErrode_PlainListError:
                return ResourceUtil.getString("InfoPathParse.PlainListError");
            case C_iParseErrode_ExpressionBoxError:
                return ResourceUtil.getString("InfoPathParse.ExpressionBoxError");
            case C_iParseErrode_DropDownError:
                return ResourceUtil.getString("InfoPathParse.DropDownError");
            case C_iParseErrode_ListBoxError:
                return ResourceUtil.getString("InfoPathParse.ListBoxError");
            case C_iParseErrode_OptionButtonError:
                return ResourceUtil.getString("InfoPathParse.OptionButtonError");
            case C_iParseErrode_ButtonError:
                return ResourceUtil.getString("InfoPathParse.ButtonError");
            case C_iParseErrode_InkpictureError:
                return ResourceUtil.getString("InfoPathParse.InkpictureError");
            case C_iParseErrode_InlineImageError:
                return ResourceUtil.getString("InfoPathParse.InlineImageError");
            case C_iParseErrode_SectionError:
                return ResourceUtil.getString("InfoPathParse.SectionError");
            case C_iParseErrode_AnchorError:
                return ResourceUtil.getString("InfoPathParse.AnchorError");
            case C_iParseErrode_RtInRsError:
                return ResourceUtil.getString("InfoPathParse.RtInRsError");
            case C_iParseErrode_SAXError:
                return ResourceUtil.getString("InfoPathParse.SAXError");
            case C_iParseErrode_CheckBoxError:
                return ResourceUtil.getString("InfoPathParse.CheckBoxError");
            case C_iParseErrode_FieldAttributeError:
                return ResourceUtil.getString("InfoPathParse.FieldAttributeError");
            // Unknown codes fall back to "" instead of throwing, so building an exception never
            // fails on a bad code.
            default:
                return "";
        }

    }
    
    /**
     * Has the same shape and keys as getErrorMsg except for the date-picker case. It is meant to
     * follow a field name inside the two-argument constructor's message.
     */
    public static String getErrorMsgDetail(int aErrCode){
    	 switch (aErrCode) {
         case C_iParseErrode_UnsupportedEncoding:
             return ResourceUtil.getString("InfoPathParse.UnsupportedEncoding");
         case C_iParseErrode_DocumentError:
             return ResourceUtil.getString("InfoPathParse.Document");
         case C_iParseErrode_NoneContent:
             return ResourceUtil.getString("InfoPathParse.NoneContent");
         case C_iParseErrode_InvocationTarget:
             return ResourceUtil.getString("InfoPathParse.InvocationTarget");
         case C_iParseErrode_IllegalAccess:
             return ResourceUtil.getString("InfoPathParse.IllegalAccess");
         case C_iParseErrode_ReadResourceError:
             return ResourceUtil.getString("InfoPathParse.ReadResourceError");
         case C_iParseErrode_RichTextError:
             return ResourceUtil.getString("InfoPathParse.RichTextError");
         // This case differs from getErrorMsg: it uses the date field label, so "label + name +
         // detail" reads the same as the xsd:date rejection built in InfoPath_xsd.
         case C_iParseErrode_DTPickerError:
             return ResourceUtil.getString("form.xsd.infopath.date.label");
         case C_iParseErrode_BulletedListError:
             return ResourceUtil.getString("InfoPathParse.BulletedListError");
         case C_iParseErrode_NumberedListError:
             return ResourceUtil.getString("InfoPathParse.NumberedListError");
         case C_iParseErrode_PlainListError:
             return ResourceUtil.getString("InfoPathParse.PlainListError");
         case C_iParseErrode_ExpressionBoxError:
             return ResourceUtil.getString("InfoPathParse.ExpressionBoxError");
         case C_iParseErrode_DropDownError:
             return ResourceUtil.getString("InfoPathParse.DropDownError");
         case C_iParseErrode_ListBoxError:
             return ResourceUtil.getString("InfoPathParse.ListBoxError");
         case C_iParseErrode_OptionButtonError:
             return ResourceUtil.getString("InfoPathParse.OptionButtonError");
         case C_iParseErrode_ButtonError:
             return ResourceUtil.getString("InfoPathParse.ButtonError");
         case C_iParseErrode_InkpictureError:
             return ResourceUtil.getString("InfoPathParse.InkpictureError");
         case C_iParseErrode_InlineImageError:
             return ResourceUtil.getString("InfoPathParse.InlineImageError");
         case C_iParseErrode_SectionError:
             return ResourceUtil.getString("InfoPathParse.SectionError");
         case C_iParseErrode_AnchorError:
             return ResourceUtil.getString("InfoPathParse.AnchorError");
         case C_iParseErrode_RtInRsError:
             return ResourceUtil.getString("InfoPathParse.RtInRsError");
         case C_iParseErrode_SAXError:
             return ResourceUtil.getString("InfoPathParse.SAXError");
         case C_iParseErrode_CheckBoxError:
             return ResourceUtil.getString("InfoPathParse.CheckBoxError");
         case C_iParseErrode_FieldAttributeError:
             return ResourceUtil.getString("InfoPathParse.FieldAttributeError");
         // As in getErrorMsg, an unknown code adds nothing after the name.
         default:
             return "";
     }
    }
}
