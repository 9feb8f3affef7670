<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormQueryResultController.queryStatistics: the queries or statistics related to a form datum --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>related queries</title>
</head>
<body>
<table>
<tr><th>type</th><td><c:out value="${type}"/></td></tr>
<tr><th>formMasterId</th><td><c:out value="${formMasterId}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>name</th><th>open</th></tr>
<c:forEach var="item" items="${datas}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><a href="<c:url value='/form/queryResult.do'/>?method=queryStatisticsTab&type=<c:out value='${type}'/>&id=<c:out value='${item.id}'/>&formMasterId=<c:out value='${formMasterId}'/>">open</a></td></tr>
</c:forEach>
</table>
</body>
</html>
