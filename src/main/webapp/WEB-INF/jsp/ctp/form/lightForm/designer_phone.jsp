<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- LightFormController.designer4Phone: the views of the light form being edited --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>phone designer</title>
</head>
<body>
<table>
<tr><th>id</th><th>formViewName</th><th>formViewType</th></tr>
<c:forEach var="item" items="${viewList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.formViewName}"/></td><td><c:out value="${item.formViewType}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
