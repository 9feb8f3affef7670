package com.rentedex.ctp.common.constants;

public final class AppLogConstants {

	public static enum action_user_type {
		Admin, Member, ExternalMember, VjoinMember, Visitor,
		
		/**集团系统管理员*/
		GroupSystemAdmin,
		/**集团安全管理员*/
		GroupSecretAdmin,
		/**集团审计管理员*/
		GroupAuditAdmin,
		/**单位审计管理员*/
		UnitAuditAdmin,
		/**单位系统管理员*/
		UnitSystemAdmin,
		/**单位安全管理员*/
		UnitSecretAdmin
		}
	
	/**分权 "日志操作" 枚举*/
	public enum SecretLevelLog {
		/**
		 * The ids are set per constant and are not sequential, so they cannot be derived from
		 * ordinal().
		 */
		Clear_Log_App(1052),Delete_Log_Secret_Leve(1074),Delete_Log_Autor_Leve(1075), /**分权 日志列表--管理页面枚举项*/
		Export_Log_App(1054),Export_Log_Secret_Leve(1076),Export_Log_Autor_Leve(1077);/**分权 日志列表--导出页面枚举项*/
		public final int id;
		SecretLevelLog(int id){
			this.id = id;
		}
	}
}
