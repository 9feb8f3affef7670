<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkFlowDesignerController.showProcessCaseList (/workflow/designer.do): the running cases --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>workflowCaseList</title>
</head>
<body>
<table>
<tr><th>isTemplate</th><td><c:out value="${isTemplate}"/></td></tr>
</table>
<table id="list">
<tr><th>id</th><th>name</th><th>processId</th><th>processName</th><th>state</th><th>startUser</th><th>startDate</th><th></th></tr>
<c:forEach var="item" items="${list}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.processId}"/></td><td><c:out value="${item.processName}"/></td><td><c:out value="${item.state}"/></td><td><c:out value="${item.startUser}"/></td><td><c:out value="${item.startDate}"/></td>
<td><c:url var="u" value="/workflow/designer.do"><c:param name="method" value="showWorkitemList"/><c:param name="caseId" value="${item.id}"/><c:param name="processId" value="${item.processId}"/></c:url><a href="<c:out value='${u}'/>">work items</a>
<c:url var="u" value="/workflow/designer.do"><c:param name="method" value="showDiagram"/><c:param name="caseId" value="${item.id}"/><c:param name="processId" value="${item.processId}"/></c:url><a href="<c:out value='${u}'/>">diagram</a></td></tr>
</c:forEach>
</table>
</body>
</html>
