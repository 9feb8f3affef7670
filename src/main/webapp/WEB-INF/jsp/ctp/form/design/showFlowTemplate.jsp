<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormListController.showFlowTemplate: the template categories of a flow form to choose a template from --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>flow templates</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formId}"/></td></tr>
<tr><th>notTemplateId</th><td><c:out value="${notTemplateId}"/></td></tr>
<tr><th>ownerId</th><td><c:out value="${ownerId}"/></td></tr>
<tr><th>canSelect</th><td><c:out value="${canSelect}"/></td></tr>
<tr><th>moduleType</th><td><c:out value="${moduleType}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>name</th><th>parentId</th></tr>
<c:forEach var="item" items="${formTemplateCategorys}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.parentId}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
