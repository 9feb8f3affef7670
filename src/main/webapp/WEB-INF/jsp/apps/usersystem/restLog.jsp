<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- RestLogController.restLogList/deleteRestLogs (/restLog.do): the REST logins between two days --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>restLog</title>
</head>
<body>
<form action="<c:url value='/restLog.do'/>" method="post">
<input type="hidden" name="method" value="restLogList">
startDay <input type="text" name="startDay" value="<c:out value='${startDay}'/>">
endDay <input type="text" name="endDay" value="<c:out value='${endDay}'/>">
<input type="submit" value="search">
<input type="submit" value="delete" onclick="this.form.method.value='deleteRestLogs'">
</form>
<table>
<tr><th>user</th><th>token</th><th>loginTime</th><th>status</th><th>loginIp</th><th>loginType</th><th>exeurl</th></tr>
<c:forEach var="r" items="${results}">
<tr><td><c:out value="${r[0]}"/></td><td><c:out value="${r[1]}"/></td><td><c:out value="${r[2]}"/></td><td><c:out value="${r[3]}"/></td><td><c:out value="${r[4]}"/></td><td><c:out value="${r[5]}"/></td><td><c:out value="${r[6]}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
