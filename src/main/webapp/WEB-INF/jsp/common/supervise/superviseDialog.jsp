<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SuperviseController.superviseDialog: the supervision dialog of a summary (its current supervision), saved through saveSupervise --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>superviseDialog</title>
</head>
<body>
<h1>superviseDialog</h1>
<table>
<c:forEach items="${ffsuperviseDialog}" var="entry">
<tr><td><c:out value="${entry.key}"/></td><td><c:out value="${entry.value}"/></td></tr>
</c:forEach>
</table>
<form method="post" action="<c:url value='/supervise/supervise.do'/>">
<input type="hidden" name="method" value="saveSupervise">
superviseId <input type="text" name="superviseId" value="<c:out value='${ffsuperviseDialog.superviseId}'/>"><br>
supervisorNames <input type="text" name="supervisorNames" value="<c:out value='${ffsuperviseDialog.supervisors}'/>"><br>
superviseDate <input type="text" name="superviseDate" value="<c:out value='${ffsuperviseDialog.awakeDate}'/>"><br>
title <input type="text" name="title" value="<c:out value='${ffsuperviseDialog.title}'/>"><br>
summaryId <input type="text" name="summaryId" value="<c:out value='${ffsuperviseDialog.entityId}'/>"><br>
appKey <input type="text" name="appKey" value="<c:out value='${ffsuperviseDialog.appKey}'/>"><br>
isDelete <input type="text" name="isDelete"><br>
supervisorsId <input type="text" name="supervisorsId" value="<c:out value='${ffsuperviseDialog.supervisorsId}'/>"><br>
<input type="submit" value="saveSupervise">
</form>
</body>
</html>
