/*
 * Holds six portal section objects supplied through setters and, when initialize runs, calls init
 * on each in a fixed order. Every setter has to be called first, since initialize checks nothing:
 * a missing section throws NullPointerException and leaves the sections after it uninitialized.
 */
package com.rentedex.ctp.workflow.component.Manager;

import com.rentedex.ctp.common.SystemInitializer;
import com.rentedex.ctp.portal.section.DoneSection;
import com.rentedex.ctp.portal.section.PendingEdocSection;
import com.rentedex.ctp.portal.section.PendingSection;
import com.rentedex.ctp.portal.section.SentSection;
import com.rentedex.ctp.portal.section.SuperviseSection;
import com.rentedex.ctp.portal.section.TrackSection;

public class WorkflowComponentSectionSystemInitializer implements SystemInitializer {
	private PendingSection pendingSection;
	private PendingEdocSection pendingEdocSection;
	private DoneSection doneSection;
	private SentSection sentSection;
	private TrackSection trackSection;
	private SuperviseSection superviseSection;
	public PendingSection getPendingSection() {
		return pendingSection;
	}
	public void setPendingSection(PendingSection pendingSection) {
		this.pendingSection = pendingSection;
	}
	public PendingEdocSection getPendingEdocSection() {
		return pendingEdocSection;
	}
	public void setPendingEdocSection(PendingEdocSection pendingEdocSection) {
		this.pendingEdocSection = pendingEdocSection;
	}
	public DoneSection getDoneSection() {
		return doneSection;
	}
	public void setDoneSection(DoneSection doneSection) {
		this.doneSection = doneSection;
	}
	public SentSection getSentSection() {
		return sentSection;
	}
	public void setSentSection(SentSection sentSection) {
		this.sentSection = sentSection;
	}
	public TrackSection getTrackSection() {
		return trackSection;
	}
	public void setTrackSection(TrackSection trackSection) {
		this.trackSection = trackSection;
	}
	public SuperviseSection getSuperviseSection() {
		return superviseSection;
	}
	public void setSuperviseSection(SuperviseSection superviseSection) {
		this.superviseSection = superviseSection;
	}
	/**
	 * Runs in the order pending, pending edoc, done, sent, track, supervise. An exception from one
	 * init propagates out and skips the rest, so a section added to the end is only reached if all
	 * earlier ones succeed.
	 */
	public void initialize(){
		pendingSection.init();
		pendingEdocSection.init();
		doneSection.init();
		sentSection.init();
		trackSection.init();
		superviseSection.init();
	}
	public void destroy(){
		
	}
}
