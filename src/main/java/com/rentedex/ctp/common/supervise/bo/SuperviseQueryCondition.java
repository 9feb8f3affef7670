package com.rentedex.ctp.common.supervise.bo;

/**
 * Conditions of a supervision list query; each maps to the list of values to match.
 */
public enum SuperviseQueryCondition {
    /** the templates the supervised items were sent from */
    templeteIds
}
