<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkFlowDesignerController.showProcessTemplateList (/workflow/designer.do): the process templates (of forms, with form=true) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>workflowTemplateList</title>
</head>
<body>
<table>
<tr><th>form</th><td><c:out value="${form}"/></td></tr>
<tr><th>isForm</th><td><c:out value="${isForm}"/></td></tr>
</table>
<table id="list">
<tr><th>id</th><th>processName</th><th>appId</th><th>state</th><th>createDate</th></tr>
<c:forEach var="item" items="${list}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.processName}"/></td><td><c:out value="${item.appId}"/></td><td><c:out value="${item.state}"/></td><td><c:out value="${item.createDate}"/></td></tr>
</c:forEach>
</table>
<a href="<c:url value='/workflow/designer.do?method=showProcessCreatePage'/>">new template workflow</a>
</body>
</html>
