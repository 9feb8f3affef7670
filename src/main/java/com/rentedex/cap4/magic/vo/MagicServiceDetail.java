package com.rentedex.cap4.magic.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An interface service as the form designer sees it: its arguments grouped by use ("condition",
 * "fillback", ...) and the attributes of its result.
 */
public class MagicServiceDetail {

    private String businessId;
    private String versionId;
    private String methodName;
    private Map<String, List<AttributeType>> argsMapper = new HashMap<String, List<AttributeType>>();
    private ResultConfig resultConfig = new ResultConfig();

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public Map<String, List<AttributeType>> getArgsMapper() {
        return argsMapper;
    }

    public void setArgsMapper(Map<String, List<AttributeType>> argsMapper) {
        this.argsMapper = argsMapper;
    }

    public ResultConfig getResultConfig() {
        return resultConfig;
    }

    public void setResultConfig(ResultConfig resultConfig) {
        this.resultConfig = resultConfig;
    }

    /** The attributes a service returns. */
    public static class ResultConfig {

        private List<AttributeType> attrs = new ArrayList<AttributeType>();

        public List<AttributeType> getAttrs() {
            return attrs;
        }

        public void setAttrs(List<AttributeType> attrs) {
            this.attrs = attrs;
        }
    }
}
