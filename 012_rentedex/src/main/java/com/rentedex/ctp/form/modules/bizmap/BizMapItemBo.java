package com.rentedex.ctp.form.modules.bizmap;

import com.rentedex.ctp.form.po.CtpBizMapItem;

/**
 * Adds nothing to CtpBizMapItem. It is the element type of BizMapBo.getBizMapItem.
 */
public class BizMapItemBo extends CtpBizMapItem{

}
