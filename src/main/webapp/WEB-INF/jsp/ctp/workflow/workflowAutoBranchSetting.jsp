<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkFlowDesignerController.showWorkflowBranchSettingPage (/workflow/designer.do): the branch condition of a link: its base and the tabs of org, form or document conditions --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>workflowAutoBranchSetting</title>
</head>
<body>
<table>
<tr><th>formApp</th><td><c:out value="${formApp}"/></td></tr>
<tr><th>wendanId</th><td><c:out value="${wendanId}"/></td></tr>
<tr><th>appName</th><td><c:out value="${appName}"/></td></tr>
<tr><th>linkId</th><td><c:out value="${linkId}"/></td></tr>
<tr><th>isNew</th><td><c:out value="${isNew}"/></td></tr>
<tr><th>conditionBase</th><td><c:out value="${conditionBase}"/></td></tr>
<tr><th>branchTabName</th><td><c:out value="${branchTabName}"/></td></tr>
<tr><th>branchTabUrl</th><td><c:out value="${branchTabUrl}"/></td></tr>
<tr><th>isShowBranchTab</th><td><c:out value="${isShowBranchTab}"/></td></tr>
</table>
<c:url var="u" value="/workflow/designer.do"><c:param name="method" value="showWorkflowOrgBranchSettingPage"/><c:param name="appName" value="${appName}"/><c:param name="conditionBase" value="${conditionBase}"/></c:url>
<a href="<c:out value='${u}'/>">org conditions</a>
<c:url var="u" value="/workflow/designer.do"><c:param name="method" value="showWorkflowFormBranchSettingPage"/><c:param name="appName" value="${appName}"/><c:param name="formApp" value="${formApp}"/></c:url>
<a href="<c:out value='${u}'/>">form conditions</a>
<c:url var="u" value="/workflow/designer.do"><c:param name="method" value="showWorkflowEdocBranchSettingPage"/><c:param name="appName" value="${appName}"/><c:param name="wendanId" value="${wendanId}"/></c:url>
<a href="<c:out value='${u}'/>">document conditions</a>
<c:url var="u" value="/workflow/designer.do"><c:param name="method" value="showWorkflowBranchMoreOption"/><c:param name="linkId" value="${linkId}"/></c:url>
<a href="<c:out value='${u}'/>">more options</a>
</body>
</html>
