package com.rentedex.ctp.panda;

import com.rentedex.ctp.panda.model.PandaRuleModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 命中panda规则的请求：参数值按规则的校验与替换列表（PandaRuleOpts）替换后再交给后续处理。
 */
public class PandaRequestWrapper extends HttpServletRequestWrapper {

    private final PandaRuleOpts opts;

    public PandaRequestWrapper(HttpServletRequest request, PandaRuleModel pandaRuleModel) {
        super(request);
        this.opts = new PandaRuleOpts(pandaRuleModel.getRuleAndReplaceList());
    }

    @Override
    public String getParameter(String name) {
        String value = super.getParameter(name);
        return value == null ? null : opts.paramValueReplace(value);
    }

    @Override
    public String[] getParameterValues(String name) {
        return replace(super.getParameterValues(name));
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        Map<String, String[]> result = new LinkedHashMap<String, String[]>();
        for (Map.Entry<String, String[]> e : super.getParameterMap().entrySet()) {
            result.put(e.getKey(), replace(e.getValue()));
        }
        return result;
    }

    private String[] replace(String[] values) {
        if (values == null) {
            return null;
        }
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i] == null ? null : opts.paramValueReplace(values[i]);
        }
        return result;
    }
}
