<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SystemLogsManageController.selectLogs: selectLogs (ffmyfrm.selectlogs: the number of logs found); a log is exported through exportLogs, deleted through delLogs --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>systemlogsinfo</title>
</head>
<body>
<h1>systemlogsinfo</h1>
<table>
<c:forEach items="${ffmyfrm}" var="entry">
<tr><td><c:out value="${entry.key}"/></td><td><c:out value="${entry.value}"/></td></tr>
</c:forEach>
</table>
<form method="post" action="<c:url value='/systemLogsManage.do'/>">
<input type="hidden" name="method" value="exportLogs">
filename <input type="text" name="filename"><br>
<input type="submit" value="exportLogs">
</form>
<form method="post" action="<c:url value='/systemLogsManage.do'/>">
<input type="hidden" name="method" value="delLogs">
filename <input type="text" name="filename"><br>
<input type="submit" value="delLogs">
</form>
</body>
</html>
