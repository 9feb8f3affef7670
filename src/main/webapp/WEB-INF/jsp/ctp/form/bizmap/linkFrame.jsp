<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BizMapController.linkFrame: one link type and the categories to search its items in --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>link type</title>
</head>
<body>
<table>
<tr><th>id</th><td><c:out value="${bizMapLinkType.id}"/></td></tr>
<tr><th>name</th><td><c:out value="${bizMapLinkType.name}"/></td></tr>
<tr><th>supportedSearchType</th><td><c:out value="${bizMapLinkType.supportedSearchType}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>name</th><th>parentId</th></tr>
<c:forEach var="item" items="${categoryList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.parentId}"/></td></tr>
</c:forEach>
</table>
<form action="<c:url value='/form/bizMap.do'/>?linkType=<c:out value='${bizMapLinkType.id}'/>" method="post">
<input type="hidden" name="method" value="linkTree">
<textarea name="_json_params" rows="4" cols="80">{"searchType":"","condition":"","textfield":""}</textarea><br>
<input type="submit" value="items">
</form>
<p><a href="<c:url value='/form/bizMap.do'/>?method=linkColList&sourceType=-1">collaborations</a></p>
</body>
</html>
