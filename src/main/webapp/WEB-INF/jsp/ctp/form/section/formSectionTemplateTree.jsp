<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormSectionController.formTemplateTree and searchTemplateTree: the form templates to choose from --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>form templates</title>
</head>
<body>
<table>
<tr><th>issearch</th><td><c:out value="${issearch}"/></td></tr>
</table>
<table>
<tr><th>value</th><th>name</th><th>parentValue</th><th>categoryId</th><th>formName</th><th>creater</th><th>type</th><th>canSelecte</th></tr>
<c:forEach var="item" items="${ffformColumnTree}">
<tr><td><c:out value="${item.value}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.parentValue}"/></td><td><c:out value="${item.categoryId}"/></td><td><c:out value="${item.formName}"/></td><td><c:out value="${item.creater}"/></td><td><c:out value="${item.type}"/></td><td><c:out value="${item.canSelecte}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
