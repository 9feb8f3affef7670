<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkFlowDesignerController.showWorkitemList (/workflow/designer.do): the pending and done work items of a case --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>workflowWorkitemList</title>
</head>
<body>
<table>
<tr><th>state</th><td><c:out value="${state}"/></td></tr>
<tr><th>caseId</th><td><c:out value="${caseId}"/></td></tr>
<tr><th>processId</th><td><c:out value="${processId}"/></td></tr>
</table>
<table id="pedingList">
<tr><th>id</th><th>activityId</th><th>performer</th><th>state</th><th>createDate</th><th>updateDate</th><th></th></tr>
<c:forEach var="item" items="${pedingList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.activityId}"/></td><td><c:out value="${item.performer}"/></td><td><c:out value="${item.state}"/></td><td><c:out value="${item.createDate}"/></td><td><c:out value="${item.updateDate}"/></td>
<td><c:url var="u" value="/workflow/designer.do"><c:param name="method" value="showTestOperation"/><c:param name="caseId" value="${caseId}"/><c:param name="processId" value="${processId}"/><c:param name="workitemId" value="${item.id}"/><c:param name="nodeId" value="${item.activityId}"/><c:param name="performer" value="${item.performer}"/></c:url><a href="<c:out value='${u}'/>">operate</a></td></tr>
</c:forEach>
</table>
<table id="historyList">
<tr><th>id</th><th>activityId</th><th>performer</th><th>state</th><th>createDate</th><th>updateDate</th><th></th></tr>
<c:forEach var="item" items="${historyList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.activityId}"/></td><td><c:out value="${item.performer}"/></td><td><c:out value="${item.state}"/></td><td><c:out value="${item.createDate}"/></td><td><c:out value="${item.updateDate}"/></td>
<td><c:url var="u" value="/workflow/designer.do"><c:param name="method" value="showTestOperation"/><c:param name="caseId" value="${caseId}"/><c:param name="processId" value="${processId}"/><c:param name="workitemId" value="${item.id}"/><c:param name="nodeId" value="${item.activityId}"/><c:param name="performer" value="${item.performer}"/></c:url><a href="<c:out value='${u}'/>">operate</a></td></tr>
</c:forEach>
</table>
</body>
</html>
