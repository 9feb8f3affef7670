<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkFlowDesignerController.showSendWorkflowPage (/workflow/designer.do): the templates to send a workflow from --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>sendWorkflow</title>
</head>
<body>
<table id="templates">
<tr><th>id</th><th>processName</th><th>appId</th><th>state</th></tr>
<c:forEach var="item" items="${templates}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.processName}"/></td><td><c:out value="${item.appId}"/></td><td><c:out value="${item.state}"/></td></tr>
</c:forEach>
</table>
<form action="<c:url value='/workflow/designer.do'/>" method="post">
<input type="hidden" name="method" value="sendWorkFlow">
processTemplateId <input type="text" name="processTemplateId" value="">
processId <input type="text" name="processId" value="">
caseId <input type="text" name="caseId" value="">
process_xml <input type="text" name="process_xml" value="">
workflow_node_peoples_input <input type="text" name="workflow_node_peoples_input" value="">
workflow_node_condition_input <input type="text" name="workflow_node_condition_input" value="">
workflow_newflow_input <input type="text" name="workflow_newflow_input" value="">
<input type="submit" value="sendWorkFlow">
</form>
</body>
</html>
