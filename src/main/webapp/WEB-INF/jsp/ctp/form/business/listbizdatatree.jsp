<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BusinessController.listbizdatatree: a source type with a search, and the categories to search its items in --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>business item categories</title>
</head>
<body>
<table>
<tr><th>queryType</th><td><c:out value="${queryType}"/></td></tr>
<tr><th>url</th><td><c:out value="${url}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>name</th><th>parentId</th></tr>
<c:forEach var="item" items="${category}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.parentId}"/></td></tr>
</c:forEach>
</table>
<form action="<c:url value='/form/business.do'/>?type=<c:out value='${param.type}'/>" method="post">
<input type="hidden" name="method" value="listbizdata">
<textarea name="_json_params" rows="4" cols="80">{"queryType":"","condition":"","textfield":""}</textarea><br>
<input type="submit" value="search">
</form>
</body>
</html>
