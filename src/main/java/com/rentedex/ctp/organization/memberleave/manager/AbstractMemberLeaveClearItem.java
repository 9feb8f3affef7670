package com.rentedex.ctp.organization.memberleave.manager;

/**
 * Base of the hand-over items.
 */
public abstract class AbstractMemberLeaveClearItem implements MemberLeaveClearItemInterface {
}
