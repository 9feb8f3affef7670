<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkFlowDesignerController.showTestOperation (/workflow/designer.do): operating a work item of a case: finish, step back, read --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>workflowTestOperation</title>
</head>
<body>
<table>
<tr><th>caseId</th><td><c:out value="${caseId}"/></td></tr>
<tr><th>processId</th><td><c:out value="${processId}"/></td></tr>
<tr><th>workitemId</th><td><c:out value="${workitemId}"/></td></tr>
<tr><th>nodeId</th><td><c:out value="${nodeId}"/></td></tr>
<tr><th>performer</th><td><c:out value="${performer}"/></td></tr>
</table>
<form action="<c:url value='/workflow/designer.do'/>" method="post">
<input type="hidden" name="method" value="doWorkItemFinish">
appName <input type="text" name="appName" value="">
caseId <input type="text" name="caseId" value="<c:out value='${caseId}'/>">
processId <input type="text" name="processId" value="<c:out value='${processId}'/>">
workitemId <input type="text" name="workitemId" value="<c:out value='${workitemId}'/>">
currentUserId <input type="text" name="currentUserId" value="<c:out value='${performer}'/>">
currentAccountId <input type="text" name="currentAccountId" value="">
process_xml <input type="text" name="process_xml" value="">
workflow_node_peoples_input <input type="text" name="workflow_node_peoples_input" value="">
workflow_node_condition_input <input type="text" name="workflow_node_condition_input" value="">
workflow_newflow_input <input type="text" name="workflow_newflow_input" value="">
<input type="submit" value="doWorkItemFinish">
</form>
<form action="<c:url value='/workflow/designer.do'/>" method="post">
<input type="hidden" name="method" value="stepBack">
appName <input type="text" name="appName" value="">
caseId <input type="text" name="caseId" value="<c:out value='${caseId}'/>">
processId <input type="text" name="processId" value="<c:out value='${processId}'/>">
workitemId <input type="text" name="workitemId" value="<c:out value='${workitemId}'/>">
activityId <input type="text" name="activityId" value="<c:out value='${nodeId}'/>">
theStepBackNodeId <input type="text" name="theStepBackNodeId" value="">
submitStyle <input type="text" name="submitStyle" value="">
currentUserId <input type="text" name="currentUserId" value="<c:out value='${performer}'/>">
currentAccountId <input type="text" name="currentAccountId" value="">
<input type="submit" value="stepBack">
</form>
<form action="<c:url value='/workflow/designer.do'/>" method="post">
<input type="hidden" name="method" value="readWorkItem">
caseId <input type="text" name="caseId" value="<c:out value='${caseId}'/>">
processId <input type="text" name="processId" value="<c:out value='${processId}'/>">
workitemId <input type="text" name="workitemId" value="<c:out value='${workitemId}'/>">
<input type="submit" value="readWorkItem">
</form>
</body>
</html>
