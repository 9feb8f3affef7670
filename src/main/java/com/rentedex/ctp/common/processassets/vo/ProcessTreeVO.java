/*
 * Converts a list of ProcessVO nodes into a ProcessTreeVO tree with short field names: n holds the
 * name, c the count, l the level, t the type and ch the children. The public constructor makes a
 * root with id "1" and may collapse single-account wrappers for the org view. It then copies each
 * ProcessVO subtree depth-first through createTree and rolls the top-level counts into the root.
 */
package com.rentedex.ctp.common.processassets.vo;

import com.rentedex.ctp.common.i18n.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class ProcessTreeVO {

	/**
	 * id。
	 */
	private String id;

	/**
	 * name。
	 */
	private String n;

	/**
	 * 数量。
	 */
	private Integer c = 0;

	/**
	 * 深度。
	 */
	private Integer l = 0;

	/**
	 * children。
	 */
	private List<ProcessTreeVO> ch = new ArrayList<ProcessTreeVO>();

	/**
	 * type。
	 */
	private String t;

	public ProcessTreeVO(List<ProcessVO> processVos, String bodyType) {
		this.setId("1");
		if("template".equals(bodyType))
			this.setN(ResourceUtil.getString("template.public.label"));
		
		//最外层只有一个分类且其下只有一个单位分类时逐层下移
		if("org".equals(bodyType)){
			// Descends while there is exactly one top node whose only child is an account
			// category; reassigning the local list leaves the caller's list untouched.
			while (processVos.size() == 1 && processVos.get(0).getChildren().size() == 1 
					&& "category".equals(processVos.get(0).getChildren().get(0).getType())
					&& "account".equals(processVos.get(0).getChildren().get(0).getUnitType())) {
				//取子集
				processVos = processVos.get(0).getChildren();
			}
		}
		
		for (int i = 0; i < processVos.size(); i++) {
			ProcessVO processVo = processVos.get(i);
			ProcessTreeVO treeVo = new ProcessTreeVO(processVo);
			createTree(treeVo, processVo.getChildren());
			// Only top-level counts and levels are added, so two top nodes with counts 3 and 5
			// give the root c = 8; deeper counts are copied unchanged.
			this.setC(this.getC() + processVo.getCount());
			this.setL(this.getL() + processVo.getLevel());
			this.getCh().add(treeVo);
		}
		// With a single top node in the org view, the root takes over that node's fields and
		// children, so the id "1" is replaced.
		if("org".equals(bodyType) && processVos.size() == 1) {
			ProcessTreeVO chVo = this.getCh().get(0);
			this.setId(chVo.getId());
			this.setN(chVo.getN());
			this.setC(chVo.getC());
			this.setL(chVo.getL());
			this.setT(chVo.getT());
			this.setCh(chVo.getCh());
		}
	}

	private ProcessTreeVO(ProcessVO processVo) {
		this.setId(processVo.getId());
		this.setN(processVo.getName());
		this.setC(processVo.getCount());
		this.setT(processVo.getType());
		this.setL(processVo.getLevel());
	}

	/**
	 * Recurses once per node, so the call depth follows the depth of the ProcessVO tree.
	 */
	private void createTree(ProcessTreeVO treeVo, List<ProcessVO> childProcessVos) {
		ProcessVO childProcessVo;
		for (int i = 0; i < childProcessVos.size(); i++) {
			childProcessVo = childProcessVos.get(i);
			ProcessTreeVO childTreeVo = new ProcessTreeVO(childProcessVo);
			treeVo.getCh().add(childTreeVo);
			createTree(childTreeVo, childProcessVo.getChildren());
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getN() {
		return n;
	}

	public void setN(String n) {
		this.n = n;
	}

	public Integer getC() {
		return c;
	}

	public void setC(Integer c) {
		this.c = c;
	}

	public List<ProcessTreeVO> getCh() {
		return ch;
	}

	public void setCh(List<ProcessTreeVO> ch) {
		this.ch = ch;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public Integer getL() {
		return l;
	}

	public void setL(Integer l) {
		this.l = l;
	}

}
