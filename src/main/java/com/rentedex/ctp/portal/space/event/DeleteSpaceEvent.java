package com.rentedex.ctp.portal.space.event;

import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalSpaceSecurity;

import java.util.List;

/**
 * 事件：删除了一个空间，带空间和它的授权。
 */
public class DeleteSpaceEvent extends Event {

    private static final long serialVersionUID = 1L;

    private PortalSpaceFix spaceFix;

    private List<PortalSpaceSecurity> spaceSecurities;

    public DeleteSpaceEvent(Object source) {
        super(source);
    }

    public PortalSpaceFix getSpaceFix() {
        return spaceFix;
    }

    public void setSpaceFix(PortalSpaceFix spaceFix) {
        this.spaceFix = spaceFix;
    }

    public List<PortalSpaceSecurity> getSpaceSecurities() {
        return spaceSecurities;
    }

    public void setSpaceSecurities(List<PortalSpaceSecurity> spaceSecurities) {
        this.spaceSecurities = spaceSecurities;
    }
}
