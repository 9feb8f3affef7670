package com.rentedex.ctp.portal.sso;


public class SSOLoginContext {

    private String ticketName;
    private String name;

    public String getTicketName() {
        return ticketName;
    }

    public void setTicketName(String ticketName) {
        this.ticketName = ticketName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
