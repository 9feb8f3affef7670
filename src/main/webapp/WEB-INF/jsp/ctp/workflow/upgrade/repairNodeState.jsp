<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkflowUpgradeController.repairNodeDeleteState: repairNodeDeleteState: the repair of a deleted node's state (the process XML of a process, case and node) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>repairNodeState</title>
</head>
<body>
<h1>repairNodeState</h1>
<table>
<tr><td>processXml</td><td><c:out value="${processXml}"/></td></tr>
<tr><td>processId</td><td><c:out value="${processId}"/></td></tr>
<tr><td>caseId</td><td><c:out value="${caseId}"/></td></tr>
<tr><td>nodeId</td><td><c:out value="${nodeId}"/></td></tr>
<tr><td>category</td><td><c:out value="${category}"/></td></tr>
</table>
<form method="post" action="<c:url value='/workflowUpgrade.do'/>">
<input type="hidden" name="method" value="repairNodeDeleteState">
processId <input type="text" name="processId" value="<c:out value='${processId}'/>"><br>
caseId <input type="text" name="caseId" value="<c:out value='${caseId}'/>"><br>
nodeId <input type="text" name="nodeId" value="<c:out value='${nodeId}'/>"><br>
category <input type="text" name="category" value="<c:out value='${category}'/>"><br>
type <input type="text" name="type"><br>
<input type="submit" value="repairNodeDeleteState">
</form>
</body>
</html>
