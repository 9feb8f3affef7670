<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BizDashboardController.sectionTypeIndex: a section type with a search, and the form categories to search in --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>section type</title>
</head>
<body>
<table>
<tr><th>type</th><td><c:out value="${sectionType.id}"/></td></tr>
<tr><th>name</th><td><c:out value="${sectionType.name}"/></td></tr>
<tr><th>queryType</th><td><c:out value="${queryType}"/></td></tr>
<tr><th>url</th><td><c:out value="${url}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>name</th><th>parentId</th></tr>
<c:forEach var="item" items="${categoryList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.parentId}"/></td></tr>
</c:forEach>
</table>
<form action="<c:url value='/form/bizDashboard.do'/>?type=<c:out value='${sectionType.id}'/>" method="post">
<input type="hidden" name="method" value="sectionDataTree">
<textarea name="_json_params" rows="4" cols="80">{"searchType":"","condition":"","textfield":""}</textarea><br>
<input type="submit" value="search">
</form>
</body>
</html>
