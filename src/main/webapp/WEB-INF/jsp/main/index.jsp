<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- MainController.index: the logged-in user's start page, the spaces he may open (the first is where he starts) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>main</title>
</head>
<body>
<p id="currentUser"><c:out value="${currentUser.name}"/> (<c:out value="${currentUser.loginName}"/>, <c:out value="${currentUser.loginAccountName}"/>)</p>
<table id="spaces">
<tr><th>spacename</th><th>type</th><th>path</th></tr>
<c:forEach items="${spaces}" var="space">
<tr><td><a href="<c:out value='${pageContext.request.contextPath}'/>/portal/spaceController.do?method=showThemSpace&spaceId=<c:out value='${space.id}'/>"><c:out value="${space.spacename}"/></a></td><td><c:out value="${space.type}"/></td><td><c:out value="${space.path}"/></td></tr>
</c:forEach>
</table>
<form method="post" action="<c:out value='${pageContext.request.contextPath}'/>/main.do?method=logout"><input type="submit" value="logout"></form>
</body>
</html>
