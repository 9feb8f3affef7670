package com.rentedex.ctp.common.constants;

/**
 * Holds only the nested user-type enum below.
 */
public final class AppLogConstants {
    /**  管理员 member * external_member * vjoin_member * visitor */
    public static enum action_user_type{
        /**
         * Each type's ordinal() follows declaration order, so reordering changes it.
         */
        Admin,           // 管理员
        Member,          // member
        ExternalMember, // external_member
        VjoinMember,     // vjoin_member
        Visitor,         // visitor
    }
}
