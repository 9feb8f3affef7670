<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkflowUpgradeController.upgradeEnumBranch: the repair of enumeration branches: doUpgrade starts it for a process --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>upgradeEnumBranch</title>
</head>
<body>
<h1>upgradeEnumBranch</h1>
<table>
<tr><td>processId</td><td><c:out value="${processId}"/></td></tr>
<tr><td>isRuning</td><td><c:out value="${isRuning}"/></td></tr>
<tr><td>buttonMsg</td><td><c:out value="${buttonMsg}"/></td></tr>
</table>
<form method="post" action="<c:url value='/workflowUpgrade.do'/>">
<input type="hidden" name="method" value="upgradeEnumBranch">
<input type="hidden" name="action" value="doUpgrade">
processId <input type="text" name="processId" value="<c:out value='${processId}'/>"><br>
<input type="submit" value="doUpgrade">
</form>
</body>
</html>
