<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- EnumController.moveEnumIndex: moveEnumIndex: the move of enumerations to another category, done through moveEnum --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>moveEnum</title>
</head>
<body>
<h1>moveEnum</h1>
<table>
<tr><td>tabType</td><td><c:out value="${tabType}"/></td></tr>
</table>
<form method="post" action="<c:url value='/enum.do'/>">
<input type="hidden" name="method" value="moveEnum">
ids <input type="text" name="ids"><br>
parentId <input type="text" name="parentId"><br>
<input type="submit" value="moveEnum">
</form>
</body>
</html>
