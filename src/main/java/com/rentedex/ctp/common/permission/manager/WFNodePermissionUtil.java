/*
 * Maps an application category to the name of the EnumNameEnum constant for its node permission
 * policies. It covers collaboration, the edoc and govdoc send, receive and sign types, govdoc
 * exchange, and info.
 */
package com.rentedex.ctp.common.permission.manager;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;

public class WFNodePermissionUtil {

    /**
     * 根据应用类型获取节点权限分类
     * */
	public static String converAppEnumToCategory(ApplicationCategoryEnum applicationCategoryEnum) {
		// Any other category, including null, returns the empty string; equals is called on the
		// constants, so null input does not throw.
		String category ="";

		if(ApplicationCategoryEnum.collaboration.equals(applicationCategoryEnum)){//协同
            category=EnumNameEnum.col_flow_perm_policy.name();
        }else if(ApplicationCategoryEnum.edocSend.equals(applicationCategoryEnum)){//发文
            category=EnumNameEnum.edoc_send_permission_policy.name();
        }else if(ApplicationCategoryEnum.edocRec.equals(applicationCategoryEnum)){//收文
            category=EnumNameEnum.edoc_rec_permission_policy.name();
        }else if(ApplicationCategoryEnum.edocSign.equals(applicationCategoryEnum)){//签报
            category=EnumNameEnum.edoc_qianbao_permission_policy.name();
        }else if(ApplicationCategoryEnum.govdocSend.equals(applicationCategoryEnum)){//政务发文
            category=EnumNameEnum.edoc_new_send_permission_policy.name();
        }else if(ApplicationCategoryEnum.govdocRec.equals(applicationCategoryEnum)){//政务收文
            category=EnumNameEnum.edoc_new_rec_permission_policy.name();
        }else if(ApplicationCategoryEnum.govdocSign.equals(applicationCategoryEnum)){//政务签报
            category=EnumNameEnum.edoc_new_qianbao_permission_policy.name();
        }else if(ApplicationCategoryEnum.govdocExchange.equals(applicationCategoryEnum)){//政务交换
            category=EnumNameEnum.edoc_new_change_permission_policy.name();
        } else if(ApplicationCategoryEnum.info.equals(applicationCategoryEnum)) {
            category=EnumNameEnum.info_send_permission_policy.name();
        }

		return category;
	}


}
