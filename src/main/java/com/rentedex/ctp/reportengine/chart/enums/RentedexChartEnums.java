/*
 * Groups the fixed option sets used for chart configuration as nested enums. In most of them each
 * constant carries a key string. A private constructor stores the key, and getKey and setKey
 * expose it. One instance method lists every key in declaration order, and another maps a key
 * string back to its constant by linear scan, returning null when nothing matches. Menu and
 * ChartTypeEnum instead carry an int key plus a display text that is resolved through ResourceUtil
 * on each read. Because each enum constant is a single shared instance, any setter call changes
 * the value every caller in the JVM sees.
 */
package com.rentedex.ctp.reportengine.chart.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder only, with no state or methods of its own; callers reach the option sets as
 * RentedexChartEnums.ChartArea, RentedexChartEnums.Align and so on.
 */
public class RentedexChartEnums {

	// 图表显示区域
	public static enum ChartArea {
		/**
		 * Each key equals its constant's name, so getKey and name() give the same text until
		 * setKey is called.
		 */
		Chart("Chart"), DataPlot("DataPlot");
		/**
		 * Mutable through setKey. Since the constant is shared, a change made anywhere alters
		 * getKey, the key list and getAreaByKey for all callers, and lookups by the old text then
		 * return null.
		 */
		private String key;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		private ChartArea(String key) {
			this.key = key;
		}

		/**
		 * Instance method although it reads no instance state, so any constant can serve as
		 * receiver; e.g. ChartArea.Chart.getAllAreaKeys() gives [Chart, DataPlot]. A new ArrayList
		 * is built on each call, so callers may modify the result without touching the enum.
		 */
		public List<String> getAllAreaKeys() {
			List<String> allList = new ArrayList();
			ChartArea[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				ChartArea area = areas[i];
				allList.add(area.getKey());
			}
			return allList;
		}

		/**
		 * Compares each constant's key with String.equals in declaration order, so the match is
		 * exact and case-sensitive: "dataplot" finds nothing and yields null, and callers must
		 * check for that. If setKey ever gives two constants the same key, the earlier constant
		 * wins.
		 */
		public ChartArea getAreaByKey(String key) {
			ChartArea[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				ChartArea area = areas[i];
				// The stored key is the receiver of equals, so a null argument just fails every
				// comparison and the method returns null instead of throwing.
				if (area.getKey().equals(key))
					return area;
			}
			return null;
		}
	}

	/**
	 * Same key, list and lookup pattern as ChartArea, with three alignment values whose keys equal
	 * their names.
	 */
	public static enum Align {
		Near("Near"), Far("Far"), Center("Center");
		private String key;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		private Align(String key) {
			this.key = key;
		}

		/**
		 * Returns [Near, Far, Center] in that order as a fresh list.
		 */
		public List<String> getAllAlignKeys() {
			List<String> allList = new ArrayList();
			Align[] aligns;
			int length = (aligns = values()).length;
			for (int i = 0; i < length; i++) {
				Align align = aligns[i];
				allList.add(align.getKey());
			}
			return allList;
		}

		/**
		 * Unknown text such as "Left" returns null; that value belongs to Position, and each enum
		 * searches only its own constants.
		 */
		public Align getAlignByKey(String key) {
			Align[] aligns;
			int length = (aligns = values()).length;
			for (int i = 0; i < length; i++) {
				Align align = aligns[i];
				if (align.getKey().equals(key))
					return align;
			}
			return null;
		}
	}

	// 位置
	public static enum Position {
		/**
		 * Keys equal constant names. "Outside" and "Normal" also appear in Animation and
		 * DisplayMode, but each enum's lookup scans only its own values, so the shared text never
		 * resolves across enums.
		 */
		Left("Left"), Top("Top"), Right("Right"), Bottom("Bottom"), Inside("Inside"), Outside("Outside"), Normal("Normal"), Opposite(
				"Opposite");
		private String key;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		private Position(String key) {
			this.key = key;
		}

		/**
		 * Eight keys in declaration order, Left through Opposite, in a new list per call.
		 */
		public List<String> getAllPositionKeys() {
			List<String> allList = new ArrayList();
			Position[] positions;
			int length = (positions = values()).length;
			for (int i = 0; i < length; i++) {
				Position position = positions[i];
				allList.add(position.getKey());
			}
			return allList;
		}

		/**
		 * Linear search over the eight constants; no exact match gives null.
		 */
		public Position getPositionByKey(String key) {
			Position[] positions;
			int length = (positions = values()).length;
			for (int i = 0; i < length; i++) {
				Position position = positions[i];
				if (position.getKey().equals(key))
					return position;
			}
			return null;
		}
	}

	public static enum Animation {
		/**
		 * Thirty constants whose keys equal their names. The list and lookup methods reuse the
		 * "Area" method names from ChartArea even though they work on animation values.
		 */
		Appear("Appear"), Show("Show"), SideFromLeft("SideFromLeft"), SideFromTop("SideFromTop"), SideFromRight(
				"SideFromRight"), SideFromBottom("SideFromBottom"), SideFromLeftTop("SideFromLeftTop"), SideFromRightTop(
				"SideFromRightTop"), SideFromRightBottom("SideFromRightBottom"), SideFromLeftBottom(
				"SideFromLeftBottom"), SideFromLeftCenter("SideFromLeftCenter"), SideFromTopCenter("SideFromTopCenter"), SideFromRightCenter(
				"SideFromRightCenter"), SideFromBottomCenter("SideFromBottomCenter"), ScaleXCenter("ScaleXCenter"), ScaleXLeft(
				"ScaleXLeft"), ScaleXRight("ScaleXRight"), ScaleYCenter("ScaleYCenter"), ScaleYTop("ScaleYTop"), ScaleYBottom(
				"ScaleYBottom"), ScaleXYCenter("ScaleXYCenter"), ScaleXYLeft("ScaleXYLeft"), ScaleXYTop("ScaleXYTop"), ScaleXYRight(
				"ScaleXYRight"), ScaleXYBottom("ScaleXYBottom"), ScaleXYLeftTop("ScaleXYLeftTop"), ScaleXYRightTop(
				"ScaleXYRightTop"), ScaleXYRightBottom("ScaleXYRightBottom"), ScaleXYLeftBottom("ScaleXYLeftBottom"), Outside(
				"Outside");
		private String key;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		private Animation(String key) {
			this.key = key;
		}

		/**
		 * Returns all thirty animation keys in declaration order.
		 */
		public List<String> getAllAreaKeys() {
			List<String> allList = new ArrayList();
			Animation[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				Animation area = areas[i];
				allList.add(area.getKey());
			}
			return allList;
		}

		/**
		 * For example, "ScaleXYTop" returns ScaleXYTop, while "scalexytop" returns null because
		 * the comparison is case-sensitive.
		 */
		public Animation getAreaByKey(String key) {
			Animation[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				Animation area = areas[i];
				if (area.getKey().equals(key))
					return area;
			}
			return null;
		}
	}

	public static enum AnimationShowMode {
		/**
		 * Unlike most enums here, this one and AnimationInterpolation have no key-list or
		 * key-lookup helper. valueOf matches the constant name, which equals the key only while
		 * setKey has not changed it.
		 */
		Together("Together"), OneByOne("OneByOne"), Smoothed("Smoothed");
		private String key;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		private AnimationShowMode(String key) {
			this.key = key;
		}
	}

	public static enum AnimationInterpolation {
		/**
		 * Eleven interpolation names whose keys equal their names; the same no-helper shape as
		 * AnimationShowMode.
		 */
		Linear("Linear"), Back("Back"), Bounce("Bounce"), Circular("Circular"), Cubic("Cubic"), Elastic("Elastic"), Exponential(
				"Exponential"), Quadratic("Quadratic"), Quartic("Quartic"), Quintic("Quintic"), Sine("Sine");
		private String key;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		private AnimationInterpolation(String key) {
			this.key = key;
		}
	}

	public static enum DisplayMode {
		/**
		 * Keys equal names; Normal here is a separate constant from Position.Normal.
		 */
		Normal("Normal"), Stager("Stager");
		private String key;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		private DisplayMode(String key) {
			this.key = key;
		}

		public List<String> getAllAreaKeys() {
			List<String> allList = new ArrayList();
			DisplayMode[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				DisplayMode area = areas[i];
				allList.add(area.getKey());
			}
			return allList;
		}

		/**
		 * Returns null for anything other than the two current keys, "Normal" and "Stager" unless
		 * changed by setKey.
		 */
		public DisplayMode getAreaByKey(String key) {
			DisplayMode[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				DisplayMode area = areas[i];
				if (area.getKey().equals(key))
					return area;
			}
			return null;
		}
	}

	public static enum LegendMode {
		/**
		 * Two orientations; keys equal names.
		 */
		Horizontal("Horizontal"), Vertical("Vertical");
		private String key;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		private LegendMode(String key) {
			this.key = key;
		}

		public List<String> getAllAreaKeys() {
			List<String> allList = new ArrayList();
			LegendMode[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				LegendMode area = areas[i];
				allList.add(area.getKey());
			}
			return allList;
		}

		public LegendMode getAreaByKey(String key) {
			LegendMode[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				LegendMode area = areas[i];
				if (area.getKey().equals(key))
					return area;
			}
			return null;
		}
	}

	public static enum LegendItemSource {
		/**
		 * Three legend item sources; keys equal names.
		 */
		Points("Points"), Series("Series"), Thresholds("Thresholds");
		private String key;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		private LegendItemSource(String key) {
			this.key = key;
		}

		public List<String> getAllAreaKeys() {
			List<String> allList = new ArrayList();
			LegendItemSource[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				LegendItemSource area = areas[i];
				allList.add(area.getKey());
			}
			return allList;
		}

		public LegendItemSource getAreaByKey(String key) {
			LegendItemSource[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				LegendItemSource area = areas[i];
				if (area.getKey().equals(key))
					return area;
			}
			return null;
		}
	}

	public static enum ScaleType {
		/**
		 * Three scale kinds whose keys equal their names; Linear here is a distinct constant from
		 * AnimationInterpolation.Linear.
		 */
		Linear("Linear"), Logarithmic("Logarithmic"), DateTime("DateTime");
		private String key;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		private ScaleType(String key) {
			this.key = key;
		}

		public List<String> getAllAreaKeys() {
			List<String> allList = new ArrayList();
			ScaleType[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				ScaleType area = areas[i];
				allList.add(area.getKey());
			}
			return allList;
		}

		public ScaleType getAreaByKey(String key) {
			ScaleType[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				ScaleType area = areas[i];
				if (area.getKey().equals(key))
					return area;
			}
			return null;
		}
	}

	public static enum URLTarget {
		/**
		 * Constant names start with an underscore so that each equals its key text exactly; for
		 * example, _blank holds "_blank".
		 */
		_self("_self"), _blank("_blank"), _parent("_parent"), _top("_top"), _opener("_opener");
		private String key;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		private URLTarget(String key) {
			this.key = key;
		}

		public List<String> getAllAreaKeys() {
			List<String> allList = new ArrayList();
			URLTarget[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				URLTarget area = areas[i];
				allList.add(area.getKey());
			}
			return allList;
		}

		/**
		 * Matches on the underscore-prefixed text, so "blank" without the underscore returns null.
		 */
		public URLTarget getAreaByKey(String key) {
			URLTarget[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				URLTarget area = areas[i];
				if (area.getKey().equals(key))
					return area;
			}
			return null;
		}
	}

	public static enum PositionAnchor {
		/**
		 * Ten anchor values; keys equal names.
		 */
		Float("Float"), Center("Center"), CenterLeft("CenterLeft"), LeftTop("LeftTop"), CenterTop("CenterTop"), RightTop(
				"RightTop"), CenterRight("CenterRight"), RightBottom("RightBottom"), CenterBottom("CenterBottom"), LeftBottom(
				"LeftBottom");
		private String key;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		private PositionAnchor(String key) {
			this.key = key;
		}

		public List<String> getAllAreaKeys() {
			List<String> allList = new ArrayList();
			PositionAnchor[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				PositionAnchor area = areas[i];
				allList.add(area.getKey());
			}
			return allList;
		}

		public PositionAnchor getAreaByKey(String key) {
			PositionAnchor[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				PositionAnchor area = areas[i];
				if (area.getKey().equals(key))
					return area;
			}
			return null;
		}
	}

	public static enum FillMode {
		/**
		 * Three fill modes; keys equal names.
		 */
		Stretch("Stretch"), Tile("Tile"), FitByProportions("FitByProportions");
		private String key;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		private FillMode(String key) {
			this.key = key;
		}

		public List<String> getAllAreaKeys() {
			List<String> allList = new ArrayList();
			FillMode[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				FillMode area = areas[i];
				allList.add(area.getKey());
			}
			return allList;
		}

		public FillMode getAreaByKey(String key) {
			FillMode[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				FillMode area = areas[i];
				if (area.getKey().equals(key))
					return area;
			}
			return null;
		}
	}

	public static enum HatchType {
		/**
		 * HatchType1 is the one constant whose key differs from its name.
		 * getAreaByKey("HatchType1") therefore returns null, and only its stored key string finds
		 * it. The other thirty-two keys equal their names.
		 */
		HatchType1("%HatchType"), BackwardDiagonal("BackwardDiagonal"), ForwardDiagonal("ForwardDiagonal"), Horizontal(
				"Horizontal"), Vertical("Vertical"), DashedBackwardDiagonal("DashedBackwardDiagonal"), Grid("Grid"), DashedForwardDiagonal(
				"DashedForwardDiagonal"), DashedHorizontal("DashedHorizontal"), DashedVertical("DashedVertical"), DiagonalCross(
				"DiagonalCross"), DiagonalBrick("DiagonalBrick"), Divot("Divot"), HorizontalBrick("HorizontalBrick"), VerticalBrick(
				"VerticalBrick"), Checkerboard("Checkerboard"), Confetti("Confetti"), Plaid("Plaid"), SolidDiamond(
				"SolidDiamond"), ZigZag("ZigZag"), Weave("Weave"), Percent05("Percent05"), Percent10("Percent10"), Percent20(
				"Percent20"), Percent25("Percent25"), Percent30("Percent30"), Percent40("Percent40"), Percent50(
				"Percent50"), Percent60("Percent60"), Percent70("Percent70"), Percent75("Percent75"), Percent80(
				"Percent80"), Percent90("Percent90");
		private String key;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		private HatchType(String key) {
			this.key = key;
		}

		/**
		 * The list contains HatchType1's stored key rather than the text "HatchType1", so that
		 * entry does not round-trip through name() or valueOf.
		 */
		public List<String> getAllAreaKeys() {
			List<String> allList = new ArrayList();
			HatchType[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				HatchType area = areas[i];
				allList.add(area.getKey());
			}
			return allList;
		}

		public HatchType getAreaByKey(String key) {
			HatchType[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				HatchType area = areas[i];
				if (area.getKey().equals(key))
					return area;
			}
			return null;
		}
	}

	public static enum BorderType {
		/**
		 * Uses the same two keys as the first two FillType constants, but the enums are distinct
		 * types; a key string alone cannot tell which enum it came from.
		 */
		Solid("Solid"), Gradient("Gradient");
		private String key;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		private BorderType(String key) {
			this.key = key;
		}

		public List<String> getAllAreaKeys() {
			List<String> allList = new ArrayList();
			BorderType[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				BorderType area = areas[i];
				allList.add(area.getKey());
			}
			return allList;
		}

		public BorderType getAreaByKey(String key) {
			BorderType[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				BorderType area = areas[i];
				if (area.getKey().equals(key))
					return area;
			}
			return null;
		}
	}

	public static enum CornersType {
		/**
		 * Four corner styles; keys equal names.
		 */
		Square("Square"), Cut("Cut"), Rounded("Rounded"), RoundedInner("RoundedInner");
		private String key;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		private CornersType(String key) {
			this.key = key;
		}

		public List<String> getAllAreaKeys() {
			List<String> allList = new ArrayList();
			CornersType[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				CornersType area = areas[i];
				allList.add(area.getKey());
			}
			return allList;
		}

		public CornersType getAreaByKey(String key) {
			CornersType[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				CornersType area = areas[i];
				if (area.getKey().equals(key))
					return area;
			}
			return null;
		}
	}

	public static enum BorderJoints {
		/**
		 * Three join styles; keys equal names.
		 */
		Miter("Miter"), Round("Round"), Bevel("Bevel");
		private String key;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		private BorderJoints(String key) {
			this.key = key;
		}

		public List<String> getAllAreaKeys() {
			List<String> allList = new ArrayList();
			BorderJoints[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				BorderJoints area = areas[i];
				allList.add(area.getKey());
			}
			return allList;
		}

		public BorderJoints getAreaByKey(String key) {
			BorderJoints[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				BorderJoints area = areas[i];
				if (area.getKey().equals(key))
					return area;
			}
			return null;
		}
	}

	public static enum ActionType {
		/**
		 * Eight action kinds whose keys equal their names. The list and lookup methods borrow the
		 * "Position" method names used by Position.
		 */
		NavigateToURL("NavigateToURL"), Call("Call"), UpdateChart("UpdateChart"), UpdateView("UpdateView"), Scroll(
				"Scroll"), Zoom("Zoom"), ScrollView("ScrollView"), ZoomView("ZoomView");
		private String key;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		private ActionType(String key) {
			this.key = key;
		}

		public List<String> getAllPositionKeys() {
			List<String> allList = new ArrayList();
			ActionType[] positions;
			int length = (positions = values()).length;
			for (int i = 0; i < length; i++) {
				ActionType position = positions[i];
				allList.add(position.getKey());
			}
			return allList;
		}

		/**
		 * Case-sensitive linear match in declaration order; returns null when no key matches.
		 */
		public ActionType getPositionByKey(String key) {
			ActionType[] positions;
			int length = (positions = values()).length;
			for (int i = 0; i < length; i++) {
				ActionType position = positions[i];
				if (position.getKey().equals(key))
					return position;
			}
			return null;
		}
	}

	public static enum FillType {
		Solid("Solid"), Gradient("Gradient"), Image("Image");
		private String key;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		private FillType(String key) {
			this.key = key;
		}

		public List<String> getAllAreaKeys() {
			List<String> allList = new ArrayList();
			FillType[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				FillType area = areas[i];
				allList.add(area.getKey());
			}
			return allList;
		}

		public FillType getAreaByKey(String key) {
			FillType[] areas;
			int length = (areas = values()).length;
			for (int i = 0; i < length; i++) {
				FillType area = areas[i];
				if (area.getKey().equals(key))
					return area;
			}
			return null;
		}
	}

	public static enum DateTimeType {
		/**
		 * Six units from Year down to Second. getAllDateTimeType returns them in this declaration
		 * order.
		 */
		Year("Year"), Month("Month"), Day("Day"), Hour("Hour"), Minute("Minute"), Second("Second");
		private String key;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		private DateTimeType(String key) {
			this.key = key;
		}

		public List<String> getAllDateTimeType() {
			List<String> allList = new ArrayList();
			DateTimeType[] positions;
			int length = (positions = values()).length;
			for (int i = 0; i < length; i++) {
				DateTimeType position = positions[i];
				allList.add(position.getKey());
			}
			return allList;
		}

		/**
		 * Exact match on the key text; for example, "Minute" returns Minute, while "minute"
		 * returns null.
		 */
		public DateTimeType getDateTimeTypeByKey(String key) {
			DateTimeType[] positions;
			int length = (positions = values()).length;
			for (int i = 0; i < length; i++) {
				DateTimeType position = positions[i];
				if (position.getKey().equals(key))
					return position;
			}
			return null;
		}
	}

	public static enum Menu {
		/**
		 * Unlike the string-keyed enums, each Menu constant holds an int key from 1 to 5 and a
		 * display text, and no method maps a key back to its constant.
		 */
		save_as_image(1, "保存图片"), print_chart(2, "打印图片"), save_as_pdf(3, "导出PDF"), version_info(4, "版本信息"), about_chart(5, "关于产品");
		private int key;
		/**
		 * Holds the raw text given to the constructor or to setDisplay; it is not passed through
		 * ResourceUtil until getDisplay runs.
		 */
		private String display;

		private Menu(int key, String display) {
			this.key = key;
			this.display = display;
		}

		public int getKey() {
			return key;
		}

		public void setKey(int key) {
			this.key = key;
		}

		/**
		 * Resolves the stored text through ResourceUtil.getString on every call, so the result
		 * follows what ResourceUtil returns at that moment rather than a cached value.
		 */
		public String getDisplay() {
			return ResourceUtil.getString(this.display);
		}

		public void setDisplay(String display) {
			this.display = display;
		}
	}

	/**
	 * Each constant pairs an int code, a display text and an eChart name. All codes are distinct
	 * as declared, so getEnumByKey resolves exactly one constant per known code.
	 */
	public static enum ChartTypeEnum implements EnumsCode {
		COLUMN(100, "柱状图", ""),
		COLUMN_CYLINDER(101, "圆柱柱状图", ""),
		BAR(110, "条形图", "bar"),
		BAR_CYLINDER(111, "圆柱条形图", ""),
		/**
		 * LINE_VERTICAL and LINE_HORIZONTAL share the eChart name "line", so the eChart value
		 * alone cannot identify the constant; use the int code for that.
		 */
		LINE_VERTICAL(200, "折线图-竖直", "line"),
		LINE_HORIZONTAL(210, "折线图-水平", "line"),
		SPLINE_VERTICAL(300, "曲线图-竖直", ""),
		SPLINE_HORIZONTAL(310, "曲线图-水平", ""),
		PIE(400, "饼状图", "pie"), 
		DOUGHNUT(410, "圆环图", ""),
		AREA_VERTICAL(500, "面积图-竖直", ""),
		AREA_HORIZONTAL(510, "面积图-水平", ""),
		RADAR(600, "雷达图", ""),
		MARKER_VERTICAL(700, "标记图(气泡)-竖直", ""),
		MARKER_HORIZONTAL(710, "标记图(气泡)-水平", ""),
		GAUGES(800, "仪表图", ""),
		FUNNEL(900, "漏斗图", "");
	
		private int key;
		private String display;
		/**
		 * Read through eChart() and has no setter, so unlike key and display it keeps its
		 * constructed value.
		 */
		private String eChart;
		
		private ChartTypeEnum(int key, String display, String eChart) {
			this.key = key;
			this.display = display;
			this.eChart = eChart;
		}
		
		/**
		 * Named key() rather than getKey(), unlike the other enums in this file.
		 */
		public int key() {
			return this.key;
		}

		/**
		 * Changing the code changes getValue and getEnumByKey for every caller. If two constants
		 * end up with the same code, getEnumByKey returns the one declared first.
		 */
		public void setKey(int key) {
			this.key = key;
		}

		public String getDisplay() {
			return ResourceUtil.getString(display);
		}

		public void setDisplay(String display) {
			this.display = display;
		}

		public String eChart() {
			return this.eChart;
		}

		/**
		 * Satisfies EnumsCode with the resolved display text, so it too goes through ResourceUtil
		 * on each call.
		 */
		@Override
		public String getText() {
			return this.getDisplay();
		}

		/**
		 * Renders the int code as decimal text; for example, BAR gives "110" and PIE gives "400".
		 */
		@Override
		public String getValue() {
			return String.valueOf(this.key);
		}
		
		/**
		 * Static, unlike the instance lookups elsewhere in the file. It scans constants in
		 * declaration order comparing int codes; for example, 210 returns LINE_HORIZONTAL, while
		 * 120 matches nothing and returns null.
		 */
		public static ChartTypeEnum getEnumByKey(int key) {
			ChartTypeEnum[] arrays = ChartTypeEnum.values();
			for (ChartTypeEnum cte : arrays) {
				if(cte.key() == key) {
					return cte;
				}
			}
			return null;
		}
	}
}
