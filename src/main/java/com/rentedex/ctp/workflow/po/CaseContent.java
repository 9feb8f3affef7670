/*
 * Holds the parts of a workflow case parsed from JSON text and repacks them into one map for the
 * case-run classes in this package, whose setCaseObject reads the same keys back. Each field is a
 * plain bean property filled by the JSON parser. toMap puts every field under a key of the same
 * spelling and turns the circle-lines list inside datamap into a set on the way.
 */
package com.rentedex.ctp.workflow.po;

import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.brirozo.bpm.engine.execute.ReadyNode;
import net.brirozo.bpm.engine.execute.SubCaseInfo;
import net.brirozo.bpm.engine.log.BPMCaseLog;

public class CaseContent {

	private List<String> status;
	private Map<String, Object> datamap;
	private Map<String, Object> subdatamap;
	private List<ReadyNode> activity;
	private List<ReadyNode> readyInformActivityList;
	private List<SubCaseInfo> subCase;
	private List<BPMCaseLog> caseLog;
	public List<String> getStatus() {
		return status;
	}
	public Map<String, Object> getDatamap() {
		return datamap;
	}
	public Map<String, Object> getSubdatamap() {
		return subdatamap;
	}
	public List<ReadyNode> getActivity() {
		return activity;
	}
	public List<ReadyNode> getReadyInformActivityList() {
		return readyInformActivityList;
	}
	public List<SubCaseInfo> getSubCase() {
		return subCase;
	}
	public List<BPMCaseLog> getCaseLog() {
		return caseLog;
	}
	public void setStatus(List<String> status) {
		this.status = status;
	}
	public void setDatamap(Map<String, Object> datamap) {
		this.datamap = datamap;
	}
	public void setSubdatamap(Map<String, Object> subdatamap) {
		this.subdatamap = subdatamap;
	}
	public void setActivity(List<ReadyNode> activity) {
		this.activity = activity;
	}
	public void setReadyInformActivityList(List<ReadyNode> readyInformActivityList) {
		this.readyInformActivityList = readyInformActivityList;
	}
	public void setSubCase(List<SubCaseInfo> subCase) {
		this.subCase = subCase;
	}
	public void setCaseLog(List<BPMCaseLog> caseLog) {
		this.caseLog = caseLog;
	}
	/**
	 * Builds a new HashMap on each call but puts the same field objects into it, and the set swap
	 * writes into datamap itself, so getDatamap shows the change afterwards. Null fields go in as
	 * null values, and a null datamap skips the swap. Call this once per instance: on a second
	 * call the wf_circle_lines entry already holds a Set, so the List cast below throws
	 * ClassCastException.
	 */
	public Map<String, Object> toMap(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("status", this.status);
		if (datamap != null) {
			// JSON yields a list; the case expects the circle lines as a set
			List<String> clines = (List<String>)datamap.get("wf_circle_lines");
			if (Strings.isNotEmpty(clines)) {
				// Copying into a HashSet drops duplicates and order, so ["a","b","a"] becomes a
				// two-element set.
				Set<String> clineSet = new HashSet<String>(clines);
				datamap.put("wf_circle_lines", clineSet);
			}
		}

		map.put("datamap", this.datamap);
		map.put("subdatamap", this.subdatamap);
		map.put("activity", this.activity);
		map.put("readyInformActivityList", this.readyInformActivityList);
		map.put("subCase", this.subCase);
		map.put("caseLog", this.caseLog);
		return map;
	}
}
