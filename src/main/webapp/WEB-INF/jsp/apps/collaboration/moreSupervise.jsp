<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SuperviseController.moreSupervise: the portal's "more" page of the current user's supervisions --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>moreSupervise</title>
</head>
<body>
<h1>moreSupervise</h1>
<table>
<tr><td>columnsName</td><td><c:out value="${columnsName}"/></td></tr>
<tr><td>isShowEdoc</td><td><c:out value="${isShowEdoc}"/></td></tr>
<tr><td>isShowCol</td><td><c:out value="${isShowCol}"/></td></tr>
<tr><td>condtionType</td><td><c:out value="${condtionType}"/></td></tr>
<tr><td>condtionValue</td><td><c:out value="${condtionValue}"/></td></tr>
<tr><td>ordinal</td><td><c:out value="${ordinal}"/></td></tr>
<tr><td>colSize</td><td><c:out value="${colSize}"/></td></tr>
<tr><td>edocSize</td><td><c:out value="${edocSize}"/></td></tr>
<tr><td>total</td><td><c:out value="${total}"/></td></tr>
<tr><td>entityType</td><td><c:out value="${entityType}"/></td></tr>
</table>
<table>
<tr><th>title</th><th>status</th><th>entityType</th><th>forwardMember</th><th>importantLevel</th></tr>
<c:forEach items="${ffmoreList.data}" var="item">
<tr><td><c:out value="${item.title}"/></td><td><c:out value="${item.status}"/></td><td><c:out value="${item.entityType}"/></td><td><c:out value="${item.forwardMember}"/></td><td><c:out value="${item.importantLevel}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
