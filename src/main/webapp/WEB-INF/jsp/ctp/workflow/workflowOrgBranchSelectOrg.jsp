<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkFlowDesignerController.listOrg (/workflow/designer.do): choosing the org element of a branch condition --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>workflowOrgBranchSelectOrg</title>
</head>
<body>
<table>
<tr><th>messageKey</th><td><c:out value="${messageKey}"/></td></tr>
<tr><th>belongLevlLabel</th><td><c:out value="${belongLevlLabel}"/></td></tr>
<tr><th>concurrentLevlLabel</th><td><c:out value="${concurrentLevlLabel}"/></td></tr>
<tr><th>org</th><td><c:out value="${org}"/></td></tr>
<tr><th>orgType</th><td><c:out value="${orgType}"/></td></tr>
<tr><th>addBracket</th><td><c:out value="${addBracket}"/></td></tr>
<tr><th>isFormData</th><td><c:out value="${isFormData}"/></td></tr>
<tr><th>isGroup</th><td><c:out value="${isGroup}"/></td></tr>
</table>
</body>
</html>
