/*
 * Builds conditional display styles from parsed design maps: each ConditionStyle pairs one
 * SysCondition with an ordered list of Style entries and a map from field keys to a style index.
 * parse drops disabled or empty entries, builds the condition through SysCondition.parse and each
 * Style through Style.parse, and records which fields each style applies to. Style turns its font
 * and colour settings into an inline CSS string, which stays cached until a setter or mergeThis
 * changes it.
 */
package com.rentedex.ctp.report.engine.bean;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.report.engine.util.BeanUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.logging.Log;

public class ConditionStyle {
	private SysCondition styleCondition;
	private List<Style> styleList;
	/**
	 * Keys are field paths with dots replaced by underscores; values hold the index into styleList
	 * and the original dotted path.
	 */
	private Map<String, Pair<Integer, String>> fieldStyleMapper;

	public ConditionStyle() {
		this.styleList = new ArrayList<Style>();
		this.fieldStyleMapper = new HashMap<String, Pair<Integer, String>>();
	}

	public SysCondition getStyleCondition() {
		return this.styleCondition;
	}

	public void setStyleCondition(SysCondition styleCondition) {
		this.styleCondition = styleCondition;
	}

	public List<Style> getStyleList() {
		return this.styleList;
	}

	public void setStyleList(List<Style> styleList) {
		this.styleList = styleList;
	}

	public void addStyleList(Style styleList) {
		this.styleList.add(styleList);
	}

	public Map<String, Pair<Integer, String>> getFieldStyleMapper() {
		return this.fieldStyleMapper;
	}

	public void setFieldStyleMapper(Map<String, Pair<Integer, String>> fieldStyleMapper) {
		this.fieldStyleMapper = fieldStyleMapper;
	}

	public void addFieldStyleMapper(String key, Pair<Integer, String> value) {
		this.fieldStyleMapper.put(key, value);
	}

	/**
	 * Skips input maps whose enable is not true, whose styleCondition is empty, or whose condition
	 * has no expressions. It also skips style sets that are not enabled or whose Style.parse
	 * returns null, and drops a condition style left with no styles. A null or empty input gives
	 * an empty list.
	 */
	public static List<ConditionStyle> parse(List<Map<String, Object>> conStylesMap) {
		List<ConditionStyle> conStyles = new ArrayList<ConditionStyle>();
		if (CollectionUtils.isNotEmpty(conStylesMap)) {
			for (Map<String, Object> map : conStylesMap) {
				if (!MapUtils.getBooleanValue(map, "enable", false)) {
					continue;
				}
				Map<String, Object> ssCondition = (Map<String, Object>) map.get("styleCondition");
				if (MapUtils.isEmpty(ssCondition)) {
					continue;
				}
				SysCondition styleCondition = SysCondition.parse(ssCondition);
				if (styleCondition.getExps().size() == 0) {
					continue;
				}
				ConditionStyle conStyle = new ConditionStyle();
				conStyle.setStyleCondition(styleCondition);
				List<Map<String, Object>> styleSets = (List<Map<String, Object>>) map.get("styleSets");
				for (Map<String, Object> sstyleSet : styleSets) {
					if (!MapUtils.getBooleanValue(sstyleSet, "enable", false)) {
						continue;
					}
					Map<String, Object> stylesMap = (Map<String, Object>) sstyleSet.get("styles");
					Style style = Style.parse(stylesMap);
					if (style != null) {
						// The index is read before the add, so it points at the style about to be
						// appended; the second kept style gets index 1.
						int styleIndex = conStyle.getStyleList().size();
						conStyle.addStyleList(style);
						List<String> styleFields = (List<String>) sstyleSet.get("fields");
						for (String key : styleFields) {
							// For example, field "t1.amount" at index 0 maps "t1_amount" to (0,
							// "t1.amount"), the same shape SimpleField.key produces; a field
							// listed again by a later style set overwrites the earlier entry.
							conStyle.addFieldStyleMapper(key.replace('.', '_'), Pair.of(styleIndex, key));
						}
					}
				}
                if(conStyle.getStyleList().size() > 0){
                    conStyles.add(conStyle);
                }
			}
		}

		return conStyles;
	}

	public static class Style {
		private static final Log logger = CtpLogFactory.getLog(Style.class);

		/**
		 * Private, so instances come only from empty(), which parse uses as its starting point.
		 */
		private Style() {
		}

		private Boolean textUnderline;
		private Boolean fontBold;
		private Boolean fontItalic;
		private String background;
		private String color;

		public Boolean getTextUnderline() {
			return textUnderline;
		}

		/**
		 * Each setter clears the cached CSS so that the next toStyle call rebuilds it.
		 */
		public void setTextUnderline(Boolean textUnderline) {
			_style_ = null;
			this.textUnderline = textUnderline;
		}

		public Boolean getFontBold() {
			return fontBold;
		}

		public void setFontBold(Boolean fontBold) {
			_style_ = null;
			this.fontBold = fontBold;
		}

		public Boolean getFontItalic() {
			return fontItalic;
		}

		public void setFontItalic(Boolean fontItalic) {
			_style_ = null;
			this.fontItalic = fontItalic;
		}

		public String getBackground() {
			return background;
		}

		public void setBackground(String background) {
			_style_ = null;
			this.background = background;
		}

		public String getColor() {
			return color;
		}

		public void setColor(String color) {
			_style_ = null;
			this.color = color;
		}

		public static Style parse(Map<String, Object> styleMap) {
			try {
				// Any exception while populating the fresh Style is logged and turned into a null
				// result, which ConditionStyle.parse skips.
				return BeanUtil.populate(styleMap, empty());
			} catch (Exception e) {
				logger.error("", e);
			}
			return null;
		}

		public static Style empty() {
			return new Style();
		}

		/**
		 * Copies only the argument's non-null settings onto this instance, clears the cached CSS
		 * and returns this; merging a style that has only color set changes the colour and keeps
		 * every other setting.
		 */
		public Style mergeThis(Style style) {
			if (style.getFontBold() != null)
				this.fontBold = style.getFontBold();
			if (style.getFontItalic() != null)
				this.fontItalic = style.getFontItalic();
			if (style.getTextUnderline() != null)
				this.textUnderline = style.getTextUnderline();
			if (style.getBackground() != null)
				this.background = style.getBackground();
			if (style.getColor() != null)
				this.color = style.getColor();
			this._style_ = null;
			return this;
		}

		/**
		 * Cached result of toStyle; null means it must be rebuilt.
		 */
		private String _style_;

		public String toStyle() {
			// A flag adds its rule only when it is true. For example, bold true and color "red"
			// give "font-weight:bold;color:red;", and bold false with red gives "color:red;".
			if (this._style_ == null) {
				StringBuilder sb = new StringBuilder();
				if (Boolean.TRUE.equals(textUnderline))
					sb.append("text-decoration:underline;");
				if (Boolean.TRUE.equals(fontBold))
					sb.append("font-weight:bold;");
				if (Boolean.TRUE.equals(fontItalic))
					sb.append("font-style:italic;");
				if (background != null)
					sb.append("background:").append(background).append(";");
				if (color != null)
					sb.append("color:").append(color).append(";");
				this._style_ = sb.toString();
			}
			return this._style_;
		}
	}
}
