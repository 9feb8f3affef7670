/*
 * Holds user-message constants: the team size limit, the PC login reminder type, enums for message
 * type, link opening, identifier index and filter options, and a lookup from int to message type.
 */
package com.rentedex.ctp.common.usermessage;

public class Constants {
    
    /**
     * 小组允许的最大人数，默认设置 100
     */
    public static final int TEAM_ALLOW_SIZE = 100;
    
    /**
     * 用户提醒系统，消息提醒类型：PC登录提醒，默认为 10
     */
    public static final int PC_LOGIN_REMIND_TYPE = 10;
    
    public enum UserMessage_TYPE{
        SYSTEM,//系统消息
        PERSON,//个人消息
        DEPT_TEAM,//系统内单位小组
        SYSTEM_TEAM,//系统内个人小组
        PROJECT_TEAM,//项目小组
        PERSON_TEAM//个人小组
    }
    
    /**
     * Matches type against each constant's ordinal, so 2 gives DEPT_TEAM. Any value outside 0 to
     * 5, such as 9 or -1, falls back to SYSTEM. Reordering the enum changes what stored numbers
     * mean.
     */
    public static UserMessage_TYPE valueOf(int type){
        if(type == UserMessage_TYPE.SYSTEM.ordinal()){
            return UserMessage_TYPE.SYSTEM;
        }else if(type == UserMessage_TYPE.PERSON.ordinal()){
            return UserMessage_TYPE.PERSON;
        }else if(type == UserMessage_TYPE.DEPT_TEAM.ordinal()){
            return UserMessage_TYPE.DEPT_TEAM;
        }else if(type == UserMessage_TYPE.SYSTEM_TEAM.ordinal()){
            return UserMessage_TYPE.SYSTEM_TEAM;
        }else if(type == UserMessage_TYPE.PROJECT_TEAM.ordinal()){
            return UserMessage_TYPE.PROJECT_TEAM;
        }else if(type == UserMessage_TYPE.PERSON_TEAM.ordinal()){
            return UserMessage_TYPE.PERSON_TEAM;
        } else {
            return UserMessage_TYPE.SYSTEM;
        }
    }
    
    /**
     * MessageReceiver stores the ordinal of this enum, with open (0) as its default.
     */
    public enum LinkOpenType {
        open,
        href
    }
    
    /**
     * With a single constant, HAS_ATTACHMENTS has ordinal 0.
     */
    public enum INENTIFIER_INDEX {
        HAS_ATTACHMENTS,
    }

    /**
     * 国际化资源文件名
     */
    public static final String DEFAULT_MESSAGE_RESOURCE = "com.rentedex.ctp.common.usermessage.resources.i18n.UserMessageResources";

    public enum MessageFilterOption {
        ALL
    }
    
    public enum MessageFilterOption_Collaboration {
    	onlyImportant
    }
    
    public enum MessageFilterOption_Edoc {
    	onlyExigent
    	, edocSend
    	, edocRec
    	, edocSign
    	, exSend
    	, exSign
    	, edocRegister
    	, exchange
    }
    
    public enum MessageFilterOption_Plan {
    	day
    	, week
    	, month
    	, anyTime
    }
}
