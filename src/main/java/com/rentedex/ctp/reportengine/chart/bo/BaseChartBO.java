/*
 * Shared root that makes every chart settings object Serializable and marks it Cloneable.
 */
package com.rentedex.ctp.reportengine.chart.bo;

import java.io.Serializable;

/**
 * Chart基类BO
 *
 */
public class BaseChartBO implements Serializable,Cloneable {
	private static final long serialVersionUID = 2081838945437383855L;

}
