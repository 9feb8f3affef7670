/*
 * Mobile indicator section template: a subject, a through string, a layout Model, a more-link
 * flag, one main Indicator and an optional list of sub-indicators. Sub-indicators are built only
 * through addSubIndicator, which creates the list on first use and hands back each new entry for
 * the caller to fill.
 */
package com.rentedex.ctp.portal.section.templete.mobile;

import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.util.ObjectToXMLBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MIndicatorTemplete extends BaseSectionTemplete {

	private static final long serialVersionUID = -8921095691905514695L;

	public static final String RESOLVE_FUNCTION = "mIndicatorTemplete";

	private String subject;
	private String through;

	@Override
	public String getResolveFunction() {
		return RESOLVE_FUNCTION;
	}

	/**
	 * The three layouts the template can be set to; nothing in this class changes its data by
	 * model.
	 */
	public enum Model {
		sectionOneColMainInd, sectionOneColSubInd, sectionTwoColSubInd
	}

	/**
	 * Starts at sectionOneColMainInd, so a template with no explicit model reports that one.
	 */
	private Model model = Model.sectionOneColMainInd; // sectionOneColMainInd,
														// sectionOneColSubInd,
														// sectionTwoColSubInd
	private String moreLink = "false"; // true, false
	private Indicator indicator;
	private List<Indicator> subIndicators;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getThrough() {
		return through;
	}

	public void setThrough(String through) {
		this.through = through;
	}

	public Model getModel() {
		return model;
	}

	public void setModel(Model model) {
		this.model = model;
	}

	public String getMoreLink() {
		return moreLink;
	}

	public void setMoreLink(String moreLink) {
		this.moreLink = moreLink;
	}

	public Indicator getIndicator() {
		return indicator;
	}

	public void setIndicator(Indicator indicator) {
		this.indicator = indicator;
	}

	/**
	 * Appends a blank Indicator and returns it, so callers fill it after adding. The local
	 * variable shadows the indicator field, which this method leaves unchanged.
	 */
	public Indicator addSubIndicator() {
		if (subIndicators == null)
			subIndicators = new ArrayList<MIndicatorTemplete.Indicator>();

		Indicator indicator = new Indicator();
		subIndicators.add(indicator);
		return indicator;
	}

	/**
	 * Null until the first addSubIndicator call; there is no setter, so the list can only grow
	 * through that method.
	 */
	public List<Indicator> getSubIndicators() {
		return subIndicators;
	}

	/**
	 * Inner class: each instance needs an enclosing template, which addSubIndicator supplies
	 * implicitly as this.
	 */
	public class Indicator extends ObjectToXMLBase implements Serializable {

		private static final long serialVersionUID = -9045168126767172290L;
		private String id;
		private String name;
		private String value;
		private String color;
		/**
		 * String flag that starts as "false".
		 */
		private String link = "false"; // true,false

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getColor() {
			return color;
		}

		public void setColor(String color) {
			this.color = color;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}
	}
}
