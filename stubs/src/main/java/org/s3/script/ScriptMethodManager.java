/*
 * Stand-in for the S3 script component engine (an outside engine no registry serves; not rebuilt):
 * holds the settings and the common data; it loads no extension package, so it offers no templates.
 */
package org.s3.script;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.songjian.utils.json.JSONObject;

public class ScriptMethodManager {

    public interface IOnLoadError {
        void outException(String aTemplateFileName, String aLastErrorMsg, Exception aEx) throws IOException;
    }

    private JSONObject commonData;
    private boolean makeBuildVersion;

    public ScriptMethodManager(JSONObject commonData) {
        this.commonData = commonData;
    }

    public Map<String, IS3ScriptTemplate> getExtTemplateMap() {
        return Collections.emptyMap();
    }

    public JSONObject getCommonData() {
        return commonData;
    }

    public void setCommonData(JSONObject commonData) {
        this.commonData = commonData;
    }

    public boolean isMakeBuildVersion() {
        return makeBuildVersion;
    }

    public void setMakeBuildVersion(boolean makeBuildVersion) {
        this.makeBuildVersion = makeBuildVersion;
    }

    public void setTestDataPath(String path) {
    }

    public void setNotExportPaths(String[] paths) {
    }

    public void setNotScriptList(String[] list) {
    }
}
