<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormSectionController.moreTemplate: more templates of a category, found by a search --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>more templates</title>
</head>
<body>
<table>
<tr><th>searchValue</th><td><c:out value="${searchValue}"/></td></tr>
</table>
<table>
<tr><th>value</th><th>name</th></tr>
<c:forEach var="item" items="${list}">
<tr><td><c:out value="${item.value}"/></td><td><c:out value="${item.name}"/></td></tr>
</c:forEach>
</table>
<form action="<c:url value='/form/formSection.do'/>" method="post">
<input type="hidden" name="method" value="moreTemplate">
<textarea name="_json_params" rows="4" cols="80">{"searchValue":""}</textarea><br>
<input type="submit" value="search">
</form>
</body>
</html>
