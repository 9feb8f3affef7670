package com.rentedex.apps.project.enums;

/**
 * What a member may do in a project; the project roles of ProjectMemberInfoBO map onto these.
 */
public enum ProjectPurviewEnums {
    /** project manager or person in charge: manages the project space */
    manange,
    /** plain member or assistant: takes part */
    member
}
