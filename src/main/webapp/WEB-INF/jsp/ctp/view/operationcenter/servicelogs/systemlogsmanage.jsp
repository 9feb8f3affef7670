<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SystemLogsManageController.index: index: the log kinds; one opens in conditionsLog --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>systemlogsmanage</title>
</head>
<body>
<h1>systemlogsmanage</h1>
<table>
<tr><th>type</th><th>display</th></tr>
<c:forEach items="${fftree}" var="item">
<tr><td><a href="<c:url value='/systemLogsManage.do?method=conditionsLog'/>&logstype=<c:out value='${item.type}'/>"><c:out value="${item.type}"/></a></td><td><c:out value="${item.display}"/></td></tr>
</c:forEach>
</table>
<a href="<c:url value='/systemLogsManage.do?method=welcome'/>">welcome</a>
</body>
</html>
