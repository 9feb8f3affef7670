package com.rentedex.apps.collaboration.enums;

/**
 * Names of the conditions of a collaboration query (keys of the condition map).
 */
public enum ColQueryCondition {
    subject,
    importantLevel,
    createDate,
    templeteIds,
    formAppId,
    formRecordId
}
