<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- LogController.showOperationPage (/ctp/sysmgr/monitor/log.do): the loggers and their levels --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>set-log-level</title>
</head>
<body>
<table>
<tr><th>name</th><th>level</th><th>initLevel</th><th></th></tr>
<c:forEach var="logger" items="${loggers}">
<tr><td><c:out value="${logger.name}"/></td><td><c:out value="${logger.level}"/></td><td><c:out value="${logger.initLevel}"/></td>
<td><form action="<c:url value='/ctp/sysmgr/monitor/log.do'/>" method="post">
<input type="hidden" name="method" value="editLevel">
<input type="hidden" name="loggerName" value="<c:out value='${logger.name}'/>">
<input type="text" name="loggerLevel" value="<c:out value='${logger.level}'/>">
<input type="submit" value="set">
</form></td></tr>
</c:forEach>
</table>
<a href="<c:url value='/ctp/sysmgr/monitor/log.do?method=backInitLevel'/>">back to the initial levels</a>
</body>
</html>
