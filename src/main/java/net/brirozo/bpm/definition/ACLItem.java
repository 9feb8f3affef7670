/*
 * Defines the workflow engine's access-control actions and builds ACLItem rows for them. Each row
 * pairs an item (WorkItem or Process) and its display name with one action code and its display
 * name, plus a checked flag. The codes are fixed strings, while every display name is fetched from
 * MessageUtil once, when the class initialises. getACLItem walks parallel code and name arrays by
 * a shared index to build new rows, so each code array and its name array must keep the same
 * length and order.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.workflow.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;

//ACL item
public class ACLItem {

	/**
	 * getACLItem fills these public fields directly; the getters and setters below read and write
	 * the same values.
	 */
	public String		item;
	public String		itemName;
	public String		action;
	public String		actionName;

	/**
	 * Defaults to false, and getACLItem never sets it, so every generated row starts unchecked.
	 */
	public boolean		checked;

	/**
	 * Work item action codes are the item code, a dot and the action, for example WorkItem.Do
	 * under WorkItem.
	 */
	public static final String      WORKITEM                        = ("WorkItem");
	public static final String      WORKITEM_DO                     = ("WorkItem.Do");
	public static final String      WORKITEM_RETURN                 = ("WorkItem.Return");
	public static final String      WORKITEM_REVIEW                 = ("WorkItem.Review");
	public static final String      WORKITEM_ASSIGN                 = ("WorkItem.Assign");
	public static final String      WORKITEM_CLAIM                  = ("WorkItem.Claim");
	public static final String      WORKITEM_CANCEL                 = ("WorkItem.Cancel");
	public static final String      WORKITEM_SUSPEND                = ("WorkItem.Suspend");
	public static final String      WORKITEM_ENTRUST                = ("WorkItem.Entrust");
	public static final String      WORKITEM_DELEGATE               = ("WorkItem.Delegate");

	/**
	 * Each message key is the matching code prefixed with "ACLItem.". The keys are resolved once
	 * during static initialisation, so later lookups by MessageUtil are not reflected in these
	 * constants.
	 */
	public static final String      WORKITEM_NAME                   = (MessageUtil.getString("ACLItem.WorkItem"));
	public static final String      WORKITEM_DO_NAME                = (MessageUtil.getString("ACLItem.WorkItem.Do"));
	public static final String      WORKITEM_RETURN_NAME            = (MessageUtil.getString("ACLItem.WorkItem.Return"));
	public static final String      WORKITEM_REVIEW_NAME            = (MessageUtil.getString("ACLItem.WorkItem.Review"));
	public static final String      WORKITEM_ASSIGN_NAME            = (MessageUtil.getString("ACLItem.WorkItem.Assign"));
	public static final String      WORKITEM_CLAIM_NAME             = (MessageUtil.getString("ACLItem.WorkItem.Claim"));
	public static final String      WORKITEM_CANCEL_NAME            = (MessageUtil.getString("ACLItem.WorkItem.Cancel"));
	public static final String      WORKITEM_SUSPEND_NAME           = (MessageUtil.getString("ACLItem.WorkItem.Suspend"));
	public static final String      WORKITEM_ENTRUST_NAME           = (MessageUtil.getString("ACLItem.WorkItem.Entrust"));
	public static final String      WORKITEM_DELEGATE_NAME          = (MessageUtil.getString("ACLItem.WorkItem.Delegate"));

	/**
	 * Process action codes follow the same Process.<Action> pattern, with query, update and delete
	 * each split into a Developing and a Running variant.
	 */
	public static final String      PROCESS                         = ("Process");
	public static final String      PROCESS_DEV_QUERY               = ("Process.QueryDeveloping");
	public static final String      PROCESS_DEV_UPDATE              = ("Process.UpdateDeveloping");
	public static final String      PROCESS_DEV_DELETE              = ("Process.DeleteDeveloping");
	public static final String      PROCESS_RUN_QUERY               = ("Process.QueryRunning");
	public static final String      PROCESS_RUN_UPDATE              = ("Process.UpdateRunning");
	public static final String      PROCESS_RUN_DELETE              = ("Process.DeleteRunning");
	public static final String      PROCESS_SET_READY               = ("Process.SetReady");
	public static final String      PROCESS_START                   = ("Process.Start");
	public static final String      PROCESS_CANCEL                  = ("Process.Cancel");
	public static final String      PROCESS_CASE_QUERY_INFO         = ("Process.CaseQueryInfo");
	public static final String      PROCESS_CASE_QUERY_STATE        = ("Process.CaseQueryState");
	public static final String      PROCESS_CASE_QUERY_RUNLOG       = ("Process.CaseQueryRunLog");
	public static final String      PROCESS_SUSPEND                 = ("Process.Suspend");
	public static final String      PROCESS_CASE_QUERY_SELF         = ("Process.CaseQuerySelf");

	public static final String      PROCESS_NAME                    = (MessageUtil.getString("ACLItem.Process"));
	public static final String      PROCESS_DEV_QUERY_NAME          = (MessageUtil.getString("ACLItem.Process.QueryDeveloping"));
	public static final String      PROCESS_DEV_UPDATE_NAME         = (MessageUtil.getString("ACLItem.Process.UpdateDeveloping"));
	public static final String      PROCESS_DEV_DELETE_NAME         = (MessageUtil.getString("ACLItem.Process.DeleteDeveloping"));
	public static final String      PROCESS_RUN_QUERY_NAME          = (MessageUtil.getString("ACLItem.Process.QueryRunning"));
	public static final String      PROCESS_RUN_UPDATE_NAME         = (MessageUtil.getString("ACLItem.Process.UpdateRunning"));
	public static final String      PROCESS_RUN_DELETE_NAME         = (MessageUtil.getString("ACLItem.Process.DeleteRunning"));
	public static final String      PROCESS_SET_READY_NAME          = (MessageUtil.getString("ACLItem.Process.SetReady"));
	public static final String      PROCESS_START_NAME              = (MessageUtil.getString("ACLItem.Process.Start"));
	public static final String      PROCESS_CANCEL_NAME             = (MessageUtil.getString("ACLItem.Process.Cancel"));
	public static final String      PROCESS_CASE_QUERY_INFO_NAME    = (MessageUtil.getString("ACLItem.Process.CaseQueryInfo"));
	public static final String      PROCESS_CASE_QUERY_STATE_NAME   = (MessageUtil.getString("ACLItem.Process.CaseQueryState"));
	public static final String      PROCESS_CASE_QUERY_RUNLOG_NAME  = (MessageUtil.getString("ACLItem.Process.CaseQueryRunLog"));
	public static final String      PROCESS_SUSPEND_NAME            = (MessageUtil.getString("ACLItem.Process.Suspend"));
	public static final String      PROCESS_CASE_QUERY_SELF_NAME    = (MessageUtil.getString("ACLItem.Process.CaseQuerySelf"));

	/**
	 * items and itemsName are parallel arrays of the two item codes and their names; getACLItem
	 * does not read them.
	 */
	public static String[]			items										= { WORKITEM,
			PROCESS };

	public static String[]			itemsName									= {
			WORKITEM_NAME, PROCESS_NAME };

	/**
	 * Holds 14 process codes. processActionsName must hold their names at the same indices,
	 * because getACLItem reads both arrays with one index.
	 */
	public static String[]			processActions								= {
			PROCESS_DEV_QUERY, PROCESS_DEV_UPDATE, PROCESS_DEV_DELETE,
			PROCESS_RUN_QUERY, PROCESS_RUN_UPDATE, PROCESS_RUN_DELETE,
			PROCESS_SET_READY, PROCESS_START, PROCESS_CANCEL,
			PROCESS_CASE_QUERY_INFO, PROCESS_CASE_QUERY_STATE,
			PROCESS_CASE_QUERY_RUNLOG, PROCESS_SUSPEND, PROCESS_CASE_QUERY_SELF };
	public static String[]			processActionsName							= {
			PROCESS_DEV_QUERY_NAME, PROCESS_DEV_UPDATE_NAME,
			PROCESS_DEV_DELETE_NAME, PROCESS_RUN_QUERY_NAME,
			PROCESS_RUN_UPDATE_NAME, PROCESS_RUN_DELETE_NAME,
			PROCESS_SET_READY_NAME, PROCESS_START_NAME, PROCESS_CANCEL_NAME,
			PROCESS_CASE_QUERY_INFO_NAME, PROCESS_CASE_QUERY_STATE_NAME,
			PROCESS_CASE_QUERY_RUNLOG_NAME, PROCESS_SUSPEND_NAME,
			PROCESS_CASE_QUERY_SELF_NAME };

	/**
	 * Holds 9 work item codes, paired index by index with workitemActionsName. Both arrays are
	 * public and not final. Replacing one without the other would attach the wrong names, or throw
	 * ArrayIndexOutOfBoundsException if the name array is shorter.
	 */
	public static String[]			workitemActions								= {
			WORKITEM_DO, WORKITEM_RETURN, WORKITEM_REVIEW, WORKITEM_ASSIGN,
			WORKITEM_CLAIM, WORKITEM_CANCEL, WORKITEM_SUSPEND,
			WORKITEM_ENTRUST, WORKITEM_DELEGATE };

	public static String[]			workitemActionsName							= {
			WORKITEM_DO_NAME, WORKITEM_RETURN_NAME, WORKITEM_REVIEW_NAME,
			WORKITEM_ASSIGN_NAME, WORKITEM_CLAIM_NAME, WORKITEM_CANCEL_NAME,
			WORKITEM_SUSPEND_NAME, WORKITEM_ENTRUST_NAME, WORKITEM_DELEGATE_NAME };

	/**
	 * Returns a new raw List of ACLItem rows. A null item yields all 23 rows: the 9 work item rows
	 * first, then the 14 process rows. "WorkItem" yields 9 rows, "Process" yields 14, and any
	 * other string yields an empty list, since matching uses case-sensitive equals.
	 */
	public static List getACLItem(String item) {

		List list = new ArrayList();
		// The null test comes first, so equals is never called on a null item.
		if (item == null || item.equals(WORKITEM)) {
			for (int i = 0; i < workitemActions.length; i++) {
				ACLItem acl = new ACLItem();
				acl.action = workitemActions[i];
				acl.actionName = workitemActionsName[i];
				acl.item = WORKITEM;
				acl.itemName = WORKITEM_NAME;
				list.add(acl);
			}
		}

		// This is a separate if rather than an else, which lets a null item collect both groups.
		if (item == null || item.equals(PROCESS)) {
			for (int i = 0; i < processActions.length; i++) {
				ACLItem acl = new ACLItem();
				acl.action = processActions[i];
				acl.actionName = processActionsName[i];
				acl.item = PROCESS;
				acl.itemName = PROCESS_NAME;
				list.add(acl);
			}
		}

		return list;
	}

	public String getAction() {
		return action;
	}

	public String getActionName() {
		return actionName;
	}

	public boolean isChecked() {
		return this.checked;
	}

	/**
	 * Returns the same flag as isChecked, so both accessor names are available.
	 */
	public boolean getChecked() {
		return this.checked;
	}

	public String getItem() {
		return item;
	}

	public String getItemName() {
		return itemName;
	}

	public void setAction(String string) {
		action = string;
	}

	public void setActionName(String string) {
		actionName = string;
	}

	public void setChecked(boolean b) {
		checked = b;
	}

	public void setItem(String string) {
		item = string;
	}

	public void setItemName(String string) {
		itemName = string;
	}
}
