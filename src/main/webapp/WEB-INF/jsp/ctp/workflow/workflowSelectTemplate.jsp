<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SubProcessController.selectTemplate (/subProcess.do): the form's templates a sub-process may start --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>workflowSelectTemplate</title>
</head>
<body>
<table>
<tr><th>currentFormTempleteId</th><td><c:out value="${currentFormTempleteId}"/></td></tr>
<tr><th>subProcessTempleteId</th><td><c:out value="${subProcessTempleteId}"/></td></tr>
</table>
<table id="templateList">
<tr><th>id</th><th>processName</th><th>appId</th><th>state</th><th>oldTemplateId</th><th>createDate</th></tr>
<c:forEach var="item" items="${templateList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.processName}"/></td><td><c:out value="${item.appId}"/></td><td><c:out value="${item.state}"/></td><td><c:out value="${item.oldTemplateId}"/></td><td><c:out value="${item.createDate}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
