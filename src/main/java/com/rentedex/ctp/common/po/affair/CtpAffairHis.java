package com.rentedex.ctp.common.po.affair;

/**
 * An affair moved to the history tables, under the name that the history DAO and manager use; the
 * fields are those of com.rentedex.ctp.common.affair.po.CtpAffairHis.
 */
public class CtpAffairHis extends com.rentedex.ctp.common.affair.po.CtpAffairHis {

	private static final long serialVersionUID = 1803587120466318573L;
}
