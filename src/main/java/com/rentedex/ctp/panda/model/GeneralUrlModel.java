/*
 * URL model built from a request. It tests itself against a PandaRuleModel's check list and
 * notifies PandaSubject observers with the first rule that matches.
 */
package com.rentedex.ctp.panda.model;

import com.rentedex.ctp.panda.observer.PandaSubject;

import java.util.List;

public class GeneralUrlModel extends AbstractUrlModel {

    public GeneralUrlModel(URLTypeEnum urlTypeEnum,String requestMethod, String major, String secondary) {
        super(urlTypeEnum,requestMethod, major, secondary);
    }

    @Override
    public boolean match(PandaRuleModel pandaRuleModel){
        List<AbstractRuleModel> ruleModels = pandaRuleModel.getCheckList();

        // Rules are tried in list order. GeneralRulelModel rules that fail the pre-check are
        // skipped without calling match, and only the first match is reported to observers before
        // returning true.
        for (AbstractRuleModel ruleModel : ruleModels) {
            // 通过URL的规则分类以及 请求的方法 判断 前置检查
            if(ruleModel instanceof GeneralRulelModel){ // 对于通用的规则模型 进行规则预校验 预校验为需要一个 前置规则检查
                GeneralRulelModel generalRulelModel = (GeneralRulelModel) ruleModel;
                if(!generalRulelModel.preCheckByMatch(this))
                    continue;
            }
            // 对于所有的规则模型 必须实现 match方法
            if(ruleModel.match(this)){
                // 具体的规则被检测到 通知sub 切面处理、编码权限处理等操作 并选择合适的规则
                PandaSubject.notifyAllObservers(this, ruleModel);
                return true;
            }
        }
        return false;
    }

}
