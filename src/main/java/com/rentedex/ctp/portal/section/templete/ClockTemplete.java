/*
 * Holds one setting, a font color string that is null until set, and reports the literal key
 * clockTemplete, which has no constant.
 */
package com.rentedex.ctp.portal.section.templete;

/**
 * 时钟的模板
 *     
 */
public class ClockTemplete extends BaseSectionTemplete{
   
    
    private static final long serialVersionUID = -3223469824961171030L;
    private String fontColor;
    
    public String getResolveFunction() {
        return "clockTemplete";
    }
    
    

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }
    
    
    
}
