/*
 * Base class for adding third-party menu entries. Subclasses must build the entries from the given
 * parameters, and may override position to place them somewhere other than the tail.
 */
package com.rentedex.ctp.user.api.menu;

import com.rentedex.ctp.user.dto.menu.CtpUserThirdNavFrontDto;
import com.rentedex.ctp.user.dto.menu.ThirdMenuParamDto;
import com.rentedex.ctp.user.enums.MenuPositionEnum;

import java.util.List;

/**
 * 增加第三方菜单集成服务功能
 *
 */
public abstract class AbstractThirdMenuService {
    /**
     * 菜单拼接位置，默认为 TAIL，后拼接
     */
    public MenuPositionEnum position() {
        return MenuPositionEnum.TAIL;
    }

    public abstract List<CtpUserThirdNavFrontDto> selectThirdMenu(ThirdMenuParamDto thirdMenuParamDto);
}
