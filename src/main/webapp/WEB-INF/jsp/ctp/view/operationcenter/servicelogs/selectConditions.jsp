<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SystemLogsManageController.conditionsLog: conditionsLog: the conditions of a log kind; its logs are counted through selectLogs --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>selectConditions</title>
</head>
<body>
<h1>selectConditions</h1>
<table>
<tr><td>linktype</td><td><c:out value="${linktype}"/></td></tr>
<tr><td>logstype</td><td><c:out value="${logstype}"/></td></tr>
</table>
<form method="post" action="<c:url value='/systemLogsManage.do'/>">
<input type="hidden" name="method" value="selectLogs">
<input type="hidden" name="type" value="<c:out value='${logstype}'/>">
startDay <input type="text" name="startDay"><br>
endDay <input type="text" name="endDay"><br>
<input type="submit" value="selectLogs">
</form>
</body>
</html>
