/*
 * Collects report messages for a simulation and renders them as numbered CRLF-separated text. The
 * full form comes from toString, and getTerminateDesc gives only the items whose type stops the
 * simulation. It also remembers whether any invalid-member message was added.
 */
package com.rentedex.ctp.workflow.simulation.manager;

import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;

public class SimulationReportDesc {
    private List<ReportItem> items = new ArrayList<ReportItem>();
    private String title = null;
    private boolean hasIvalidMemberItem = false;
    
    /**
     * Blank messages are dropped without effect. The invalid-member flag is set on the first such
     * item and never cleared.
     */
    public void addItem(String item, ReportItem.ReportItemType type) {
        if (Strings.isNotBlank(item)) {
            if (type == ReportItem.ReportItemType.INVALID_MEMBER) {
                this.hasIvalidMemberItem = true;
            }
            this.items.add(new ReportItem(type, item));
        }
    }
    
    public boolean isHasIvalidMemberItem() {
        return hasIvalidMemberItem;
    }
    
    /**
     * A non-blank title comes first, then every item numbered from 1. For title "T" and items a
     * and b the result is "T\r\n1. a\r\n2. b".
     */
    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        boolean isMsgBlank = true;
        if (Strings.isNotBlank(title)) {
            ret.append(title);
            isMsgBlank = false;
        }
        if (Strings.isNotEmpty(this.items)) {
            int len = this.items.size();
            for (int i = 0; i < len; i++) {
                if (!isMsgBlank) {
                    ret.append("\r\n");
                }
                isMsgBlank = false;
                ret.append(i + 1).append(". ").append(this.items.get(i).getMessage());
            }
        }
        return ret.toString();
    }
    
    /**
     * The title is left out, and numbering keeps each item's position in the full list. Items
     * [PROCESS_CHANGE x, INVALID_NODE y] give "2. y".
     */
    public String getTerminateDesc() {
        StringBuilder ret = new StringBuilder();
        boolean isMsgBlank = true;
        if (Strings.isNotEmpty(this.items)) {
            int len = this.items.size();
            for (int i = 0; i < len; i++) {
                if (this.items.get(i).getType().isTerminateItem()) {
                    if (!isMsgBlank) {
                        ret.append("\r\n");
                    }
                    isMsgBlank = false;
                    ret.append(i + 1).append(". ").append(this.items.get(i).getMessage());
                }
            }
        }
        return ret.toString();
    }
    
    /**
     * @return the items
     */
    public List<ReportItem> getItems() {
        // Returns the live list, so items added through it skip the blank check and the
        // invalid-member flag.
        return items;
    }
    
    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }
    
    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
