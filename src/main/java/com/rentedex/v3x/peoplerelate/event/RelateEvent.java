/*
 * Event that carries a set of member ids in listMember, alongside the source object passed to the
 * base Event.
 */
package com.rentedex.v3x.peoplerelate.event;

import com.rentedex.ctp.event.Event;

import java.util.Set;

public class RelateEvent extends Event {

    private static final long serialVersionUID = -3314950619962493868L;
    private Set<Long> listMember;

    public Set<Long> getListMember() {
        return listMember;
    }

    public void setListMember(Set<Long> listMember) {
        this.listMember = listMember;
    }

    public RelateEvent(Object source) {
        super(source);
    }

}
