<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SuperviseController.superviseFrame: the supervision frame: the tabs the current user may see --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>superviseFrame</title>
</head>
<body>
<h1>superviseFrame</h1>
<table>
<tr><td>isAdmin</td><td><c:out value="${isAdmin}"/></td></tr>
<tr><td>showTab</td><td><c:out value="${showTab}"/></td></tr>
<tr><td>isFormAdmin</td><td><c:out value="${isFormAdmin}"/></td></tr>
<tr><td>isDeptAdmin</td><td><c:out value="${isDeptAdmin}"/></td></tr>
<tr><td>hasSupervise</td><td><c:out value="${hasSupervise}"/></td></tr>
</table>
<a href="<c:url value='/supervise/supervise.do?method=listSupervise'/>">listSupervise</a>
<a href="<c:url value='/supervise/supervise.do?method=listSupervise&record=1&isShowRecord=true'/>">listSupervise (record)</a>
<a href="<c:url value='/supervise/supervise.do?method=myManagerSupervise'/>">myManagerSupervise</a>
</body>
</html>
