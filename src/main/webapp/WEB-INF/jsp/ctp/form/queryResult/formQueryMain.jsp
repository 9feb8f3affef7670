<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormQueryResultController.queryMain: the number of the user's queries --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>my queries</title>
</head>
<body>
<table>
<tr><th>size</th><td><c:out value="${size}"/></td></tr>
</table>
<form action="<c:url value='/form/queryResult.do'/>" method="post">
<input type="hidden" name="method" value="queryExc">
queryId <input type="text" name="queryId"><br>
type <input type="text" name="type"><br>
<input type="submit" value="run query">
</form>
</body>
</html>
