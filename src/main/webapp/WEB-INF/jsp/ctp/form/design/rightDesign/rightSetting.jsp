<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormAuthDesignController.rightSetting: the views of a permission and its bound views and rights --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>permission views</title>
</head>
<body>
<table>
<tr><th>showContentInfo</th><td><c:out value="${showContentInfo}"/></td></tr>
<tr><th>defaultViewId</th><td><c:out value="${defaultViewId}"/></td></tr>
<tr><th>defalutRightId</th><td><c:out value="${defalutRightId}"/></td></tr>
<tr><th>views</th><td><c:out value="${views}"/></td></tr>
<tr><th>rights</th><td><c:out value="${rights}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>formViewName</th></tr>
<c:forEach var="item" items="${viewList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.formViewName}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
