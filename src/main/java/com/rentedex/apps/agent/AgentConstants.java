/*
 * Agent_Option ordinals give each delegated kind's character position in AgentModel's option
 * string; the ints are shared numeric constants.
 */
package com.rentedex.apps.agent;

public class AgentConstants {
    public static enum Agent_Option {
        EDOC,
        MEETING,
        PUBAUDIT,
        COL,
        TEMPLATE,
        INFO,
        OFFICE
    }

    public static final int INENTIFIER_SIZE = 20;
    public static final int AGENT_SET = 1;
    public static final int MEMBER_LEAVE = 2;
}
