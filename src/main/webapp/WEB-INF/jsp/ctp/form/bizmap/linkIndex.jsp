<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BizMapController.linkIndex: the link types of the business map, the tab shown and the linked item --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>business map links</title>
</head>
<body>
<table>
<tr><th>showTabIndex</th><td><c:out value="${showTabIndex}"/></td></tr>
<tr><th>linkType</th><td><c:out value="${linkType}"/></td></tr>
<tr><th>linkShowType</th><td><c:out value="${linkShowType}"/></td></tr>
<tr><th>formApp</th><td><c:out value="${formApp.name}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>name</th><th>supportedSearchType</th><th>supportedShowType</th><th>open</th></tr>
<c:forEach var="item" items="${linkTypes}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.supportedSearchType}"/></td><td><c:out value="${item.supportedShowType}"/></td><td><a href="<c:url value='/form/bizMap.do'/>?method=linkFrame&linkType=<c:out value='${item.id}'/>">open</a></td></tr>
</c:forEach>
</table>
</body>
</html>
