<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DetaillogController.showProcessLog: showProcessLog: the workflow operation log of a process; exported through exportProcessExcel --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>processLog</title>
</head>
<body>
<h1>processLog</h1>
<table>
<tr><td>_processId</td><td><c:out value="${_processId}"/></td></tr>
<tr><td>allConut</td><td><c:out value="${allConut}"/></td></tr>
<tr><td>editWF</td><td><c:out value="${editWF}"/></td></tr>
<tr><td>editContent</td><td><c:out value="${editContent}"/></td></tr>
<tr><td>sborStop</td><td><c:out value="${sborStop}"/></td></tr>
</table>
<table>
<tr><th>number</th><th>handler</th><th>finishDate</th><th>content</th><th>desc</th></tr>
<c:forEach items="${ffshowProcessInfo.data}" var="item">
<tr><td><c:out value="${item.number}"/></td><td><c:out value="${item.handler}"/></td><td><c:out value="${item.finishDate}"/></td><td><c:out value="${item.content}"/></td><td><c:out value="${item.desc}"/></td></tr>
</c:forEach>
</table>
<form method="post" action="<c:url value='/detaillog.do'/>">
<input type="hidden" name="method" value="exportProcessExcel">
processId <input type="text" name="processId"><br>
<input type="submit" value="exportProcessExcel">
</form>
</body>
</html>
