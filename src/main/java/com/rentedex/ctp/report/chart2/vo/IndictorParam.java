/*
 * Wraps indicator names as IndictorParam objects. The private constructor keeps the nested
 * subclass as the only implementation, and both factories create instances through it.
 */
package com.rentedex.ctp.report.chart2.vo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * 指标的接口封装（表格可能使用）
 *
 */
public abstract class IndictorParam {
	
	protected String name;
	
	private IndictorParam(){
	}
	
	public String getName() {
		return name;
	}
	/**
	 * 根据Param生成indictorParam
	 * @param name
	 * @return
	 */
	public static IndictorParam of(String name){
		return ImuteIndictorParam.of(name);
	}
	/**
	 * 根据Param生成indictor 列表
	 * @param names
	 * @return
	 */
	public static List<IndictorParam> of(List<String> names){
		// A null or empty list gives null rather than an empty list; otherwise one param per name,
		// in order, duplicates kept.
		if(CollectionUtils.isNotEmpty(names)){
			List<IndictorParam> indicts = new ArrayList<IndictorParam>();
			for(String name : names){
				indicts.add(IndictorParam.of(name));
			}
			return indicts;
		}else{
			return null;
		}
		
	}
	
	private final static class ImuteIndictorParam extends IndictorParam{
		
		private ImuteIndictorParam(){
		}

		public static ImuteIndictorParam of(String name) {
			ImuteIndictorParam indict = new ImuteIndictorParam();
			// The subclass sets the inherited field directly, and with no setter the name stays
			// fixed after creation.
			indict.name = name;
			return indict;
		}
	}
}
