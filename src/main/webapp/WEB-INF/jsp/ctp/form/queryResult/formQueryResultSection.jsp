<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormQueryResultController.formQueryResultSection: the rows of a query shown in a portal section --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>query section</title>
</head>
<body>
<table>
<tr><th>formName</th><td><c:out value="${formBean.formName}"/></td></tr>
<tr><th>queryName</th><td><c:out value="${queryBean.name}"/></td></tr>
<tr><th>rightStr</th><td><c:out value="${rightStr}"/></td></tr>
<tr><th>hasRight</th><td><c:out value="${hasRight}"/></td></tr>
</table>
<table>
<tr><th>.</th></tr>
<c:forEach var="item" items="${queryResult}">
<tr><td><c:out value="${item}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
