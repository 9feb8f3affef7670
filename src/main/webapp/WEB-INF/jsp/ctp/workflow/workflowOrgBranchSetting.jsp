<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkFlowDesignerController.showWorkflowOrgBranchSettingPage (/workflow/designer.do): the org branch conditions (levels, units) of a link --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>workflowOrgBranchSetting</title>
</head>
<body>
<table>
<tr><th>appName</th><td><c:out value="${appName}"/></td></tr>
<tr><th>isGroup</th><td><c:out value="${isGroup}"/></td></tr>
<tr><th>levelName</th><td><c:out value="${levelName}"/></td></tr>
<tr><th>conditionBase</th><td><c:out value="${conditionBase}"/></td></tr>
</table>
<form action="<c:url value='/workflow/designer.do'/>" method="post">
<input type="hidden" name="method" value="listOrg">
orgType <input type="text" name="orgType" value="">
addBracket <input type="text" name="addBracket" value="">
isFormData <input type="text" name="isFormData" value="">
<input type="submit" value="listOrg">
</form>
</body>
</html>
