/*
 * Holds a column style string and an ordered list of icon entries, each with icon, title, link and
 * number strings. addIcon creates the list on first use, so getIcons returns null until then and
 * afterwards returns the live list itself.
 */
package com.rentedex.ctp.portal.section.templete;

import com.rentedex.ctp.util.ObjectToXMLBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class IconTemplete extends BaseSectionTemplete implements Serializable {
	private static final long serialVersionUID = -7576978563923240206L;
	public static final String RESOLVE_FUNCTION = "iconTemplete";

    private String columnsStyle;
	private List<IconData> icons;

    public String getColumnsStyle() {
        return columnsStyle;
    }

    public void setColumnsStyle(String columnsStyle) {
        this.columnsStyle = columnsStyle;
    }
	
	public String getResolveFunction() {
		return RESOLVE_FUNCTION;
	}

	public List<IconData> getIcons() {
		return icons;
	}

    /**
     * Appends a new entry in call order and keeps duplicates. It returns that same object, so the
     * caller can adjust the stored entry through its setters.
     */
    public IconData addIcon(String icon, String title, String link, String number) {
        if(icons == null) {
            icons = new ArrayList<IconData>();
        }
        IconData picture = new IconData(icon, title, link, number);
        icons.add(picture);
        return picture;
    }
	
	/**
	 * A non-static inner class, so each entry keeps a reference to its enclosing IconTemplete, and
	 * serializing an entry also serializes that template.
	 */
	public class IconData extends ObjectToXMLBase implements Serializable {
		private static final long serialVersionUID = -2335123131327623137L;
		private String icon;
		private String title;
        private String link;
        private String number;

        public IconData(String icon, String title, String link,String number) {
			this.icon = icon;
			this.title = title;
			this.link = link;
			this.number=number;
		}
		
		public String getIcon() {
			return icon;
		}
		
		public void setIcon(String icon) {
			this.icon = icon;
		}
		
		public String getTitle() {
			return title;
		}
		
		public void setTitle(String title) {
			this.title = title;
		}
		
		public String getLink() {
			return link;
		}
		
		public void setLink(String link) {
			this.link = link;
		}
		
		public String getNumber() {
			return number;
		}
		
		public void setNumber(String number) {
			this.number = number;
		}
	}
}
