package com.rentedex.ctp.organization;

/**
 * Constants of the organisation model. Enum ordinals and names are stored in the org_* tables
 * (type, bond, state, external_type columns), so the order of the constants must not change.
 */
public class OrgConstants {

	/** Id of the group (the root unit above all accounts). */
	public static final Long GROUPID = -1730833917365171641L;
	/** Id of the default account (unit) shipped with the data. */
	public static final Long ACCOUNTID = 670869647114347L;
	public static final Long SYSTEM_ADMIN_ID = -7273032013234748168L;
	public static final Long GROUP_ADMIN_ID = -4401606663639775639L;
	public static final Long SUPER_ADMIN_ID = 5725175934914479521L;
	public static final Long GUEST_ID = -6964000252392685202L;
	public static final Long BUSINESS_ORGANIZATION_ROLE_ID = -2L;

	/** Types of organisation entities; the name is what relations and selectors carry. */
	public enum ORGENT_TYPE {
		Account, Department, Team, Post, Level, Member, Role, Department_Post, Department_Role, DutyLevel,
		Guest, Unit, AccountAndDepartment, JoinAccountTag, BusinessAccount, BusinessDepartment, BusinessRole, Visitor
	}

	public enum UnitType {
		Account, Department
	}

	/** The scope a role is bound to (org_role.bond). */
	public enum ROLE_BOND {
		GROUP, ACCOUNT, DEPARTMENT, BUSINESS
	}

	public enum Role_NAME {
		NULL, GroupAdmin, SystemAdmin, AccountAdministrator, AccountAdmin, DepAdmin, DepManager, DepLeader, DeptSpace,
		FormAdmin, BusinessDesigner, VReportAdmin, EdocManagement, InfoManager, ProcessAssets, TtempletManager,
		AssetsAdmin, BooksAdmin, CarsAdmin, StocksAdmin, MeetingRoomAdmin, VjoinAccountManager, VjoinUnitManager
	}

	/** Main post, second (additional) post in the own account, concurrent post in another account. */
	public enum MemberPostType {
		Main, Second, Concurrent
	}

	/** Inner: own staff and units; the others are external (interconnected) ones. */
	public enum ExternalType {
		Inner, Interconnect1, Interconnect2, Interconnect3, Interconnect4
	}

	public enum ExternalAccessType {
		Access, BeAccessed
	}

	public enum MEMBER_STATE {
		NEW, ONBOARD, RESIGN
	}

	public enum VISITOR_STATE {
		NORMAL, DELETE
	}

	public enum TeamMemberType {
		Member, Leader, SuperVisor, Relative
	}

	/** Kinds of rows in org_relationship (column type). */
	public enum RelationshipType {
		Member_Post, Member_Role, Team_Member, Department_Post, External_Access
	}

	/** Column names of org_relationship that hold the related ids. */
	public enum RelationshipObjectiveName {
		objective0Id, objective1Id, objective2Id, objective3Id, objective4Id, objective5Id, objective6Id, objective7Id
	}
}
