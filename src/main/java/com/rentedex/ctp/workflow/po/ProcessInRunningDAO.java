/*
 * Serializable record of a running process: an id, a state code, a creation date and the process
 * definition held both as XML text and as a parsed BPMProcess. The XML is the stored form, which
 * getProcessObject parses lazily into the cached object. setProcessObject2 goes the other way and
 * regenerates the XML from an object. The accessors ending in 2 expose the same fields in forms
 * suited to storage, with the date as epoch milliseconds. Equality and hash code depend only on
 * the id.
 */
package com.rentedex.ctp.workflow.po;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;

import net.brirozo.bpm.definition.BPMProcess;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class ProcessInRunningDAO implements Serializable {

  public static final long serialVersionUID = 1L;

  private String id;

  /**
   * setProcessObject replaces this without touching processXML, so the two can disagree until
   * setProcessObject2 is used.
   */
  protected BPMProcess processObject;

  protected String processXML;

  private int state;

  private Date createDate;

  public ProcessInRunningDAO() {
  }

  public String getId() {
    return this.id;
  }

  public void setId(String id) {
    this.id = id;
  }

  /* 需要反序列化 */
  public BPMProcess getProcessObject() {
    // Parsed once and cached. Later setProcessXML calls do not clear this cache, so the returned
    // object can lag behind the XML. The DAO stores the XML compressed (plain XML of old rows passes as is).
    if (this.processObject == null) {
      this.processObject = BPMProcess.fromXML(com.rentedex.ctp.workflow.util.Strings.uncompress(this.processXML));
    }
    return processObject;
  }

  public BPMProcess getProcess() {

    return getProcessObject();

  }

  public void setProcessObject(BPMProcess processobject) {
    processObject = processobject;
  }

  public void setProcess(BPMProcess process) {
    setProcessObject(process);
  }

  /**
   * Unlike setProcessObject, this also rewrites processXML from the object; a null argument throws
   * NullPointerException.
   */
  public void setProcessObject2(BPMProcess processobject) {
    processObject = processobject;
    this.processXML = processObject.toXML(null,true);
  }

  public Date getCreateDate() {
    return createDate;
  }

  public void setCreateDate(Date createdate) {
    createDate = createdate;
  }

  public long getCreateDate2() {
      // A missing date reads as the current time, so repeated calls return different values; a set
      // date returns its stored millis.
      if(this.createDate==null) {
          return (new Date()).getTime();
      }

    long t = this.createDate.getTime();
    return t;
  }

  public void setCreateDate2(long createdate) {
    // Always allocates a new Date, so a Date passed earlier to setCreateDate is not modified.
    this.createDate = new Date();
    this.createDate.setTime(createdate);
  }

  public String toString() {
    return new ToStringBuilder(this).append("id", getId()).toString();
  }

  /**
   * Records with the same id are equal whatever their state or process, and two records with null
   * ids are also equal.
   */
  public boolean equals(Object other) {
    if (!(other instanceof ProcessInRunningDAO))
      return false;
    ProcessInRunningDAO castOther = (ProcessInRunningDAO) other;
    return new EqualsBuilder().append(this.getId(), castOther.getId())
        .isEquals();
  }

  /**
   * Built from the id alone, matching equals.
   */
  public int hashCode() {
    return new HashCodeBuilder().append(getId()).toHashCode();
  }

  public String getProcessXML() {
    return processXML;
  }

  public void setProcessXML(String xml) {
	  processXML = xml;
   }
	
   public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	//设置blob类型的属性
	 public String getProcessXml2() {
		 return this.processXML;
	 }

	 public void setProcessXML2(String xml) {
		 this.processXML =  xml;
		}
}
