<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormReportViewController.index: the form reports of a category as a tree, and the user's saved queries; a report opens through goIndexRight --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>index</title>
</head>
<body>
<h1>index</h1>
<table>
<tr><td>mysel</td><td><c:out value="${mysel}"/></td></tr>
<tr><td>categoryId</td><td><c:out value="${categoryId}"/></td></tr>
<tr><td>reportSize</td><td><c:out value="${reportSize}"/></td></tr>
<tr><td>formType</td><td><c:out value="${formType}"/></td></tr>
</table>
<table>
<c:forEach items="${ffselinfo}" var="entry">
<tr><td><c:out value="${entry.key}"/></td><td><c:out value="${entry.value}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>id</th><th>name</th><th>type</th><th>parentId</th></tr>
<c:forEach items="${ffleftTree}" var="item">
<tr><td><a href="<c:url value='/report/queryReport.do?method=goIndexRight'/>&reportId=<c:out value='${item.id}'/>"><c:out value="${item.id}"/></a></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.type}"/></td><td><c:out value="${item.parentId}"/></td></tr>
</c:forEach>
</table>
<a href="<c:url value='/report/queryReport.do?method=goIndexIntro'/>&reportSize=<c:out value='${reportSize}'/>&formType=<c:out value='${formType}'/>">goIndexIntro</a>
</body>
</html>
