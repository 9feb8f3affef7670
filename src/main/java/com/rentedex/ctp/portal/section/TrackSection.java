package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.content.affair.constants.TrackEnum;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 跟踪事项栏目：当前用户设了跟踪（track 1）的已发、待办与已办事项。 */
public class TrackSection extends PendingSection {

    public String getId() {
        return "trackSection";
    }

    protected String labelKey() {
        return "menu.collaboration.listTrack";
    }

    public Integer getTotal(Map<String, String> preference) {
        return null;
    }

    @SuppressWarnings("unchecked")
    protected List<CtpAffair> querySectionAffair(Long memberId, FlipInfo fi, Map<String, String> preference) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("memberId", memberId);
        params.put("track", TrackEnum.all.ordinal());
        params.put("delete", Boolean.FALSE);
        params.put("states", Arrays.asList(StateEnum.col_sent.key(), StateEnum.col_pending.key(), StateEnum.col_done.key()));
        return DBAgent.find("from CtpAffair x where memberId = :memberId and track = :track and x.delete = :delete and state in (:states)"
                + " order by receiveTime desc, createDate desc", params, fi);
    }

    protected String summaryLink(CtpAffair affair) {
        String from = StateEnum.col_sent.key() == affair.getState() ? "listSent"
                : StateEnum.col_done.key() == affair.getState() ? "listDone" : "listPending";
        return "/collaboration/collaboration.do?method=summary&openFrom=" + from + "&affairId=" + affair.getId();
    }

    protected String moreLink() {
        return "/portalAffair/portalAffairController.do?method=moreTrack";
    }
}
