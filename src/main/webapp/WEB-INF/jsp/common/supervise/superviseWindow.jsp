<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SuperviseController.openSuperviseWindow: openSuperviseWindow: the supervision settings window, saved through saveSupervise --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>superviseWindow</title>
</head>
<body>
<h1>superviseWindow</h1>
<table>
<tr><td>isTemplate</td><td><c:out value="${isTemplate}"/></td></tr>
<tr><td>unCancelledVisor</td><td><c:out value="${unCancelledVisor}"/></td></tr>
<tr><td>superviseType</td><td><c:out value="${superviseType}"/></td></tr>
<tr><td>isSubmit</td><td><c:out value="${isSubmit}"/></td></tr>
<tr><td>moduleId</td><td><c:out value="${moduleId}"/></td></tr>
<tr><td>templateId</td><td><c:out value="${templateId}"/></td></tr>
<tr><td>awakeDate</td><td><c:out value="${awakeDate}"/></td></tr>
<tr><td>templateDateTerminal</td><td><c:out value="${templateDateTerminal}"/></td></tr>
<tr><td>superviseTitle</td><td><c:out value="${superviseTitle}"/></td></tr>
<tr><td>supervisors</td><td><c:out value="${supervisors}"/></td></tr>
<tr><td>supervisorsId</td><td><c:out value="${supervisorsId}"/></td></tr>
<tr><td>detailId</td><td><c:out value="${detailId}"/></td></tr>
<tr><td>role</td><td><c:out value="${role}"/></td></tr>
</table>
<form method="post" action="<c:url value='/supervise/supervise.do'/>">
<input type="hidden" name="method" value="saveSupervise">
superviseId <input type="text" name="superviseId" value="<c:out value='${detailId}'/>"><br>
supervisorNames <input type="text" name="supervisorNames" value="<c:out value='${supervisors}'/>"><br>
superviseDate <input type="text" name="superviseDate" value="<c:out value='${awakeDate}'/>"><br>
title <input type="text" name="title" value="<c:out value='${superviseTitle}'/>"><br>
summaryId <input type="text" name="summaryId" value="<c:out value='${moduleId}'/>"><br>
appKey <input type="text" name="appKey"><br>
isDelete <input type="text" name="isDelete"><br>
supervisorsId <input type="text" name="supervisorsId" value="<c:out value='${supervisorsId}'/>"><br>
<input type="submit" value="saveSupervise">
</form>
</body>
</html>
