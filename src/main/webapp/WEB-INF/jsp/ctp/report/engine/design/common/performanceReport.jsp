<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DesignController.performanceReport: the performance check of a report design (rows, columns and time against their limits) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>performanceReport</title>
</head>
<body>
<h1>performanceReport</h1>
<table>
<tr><td>rows</td><td><c:out value="${rows}"/></td></tr>
<tr><td>columns</td><td><c:out value="${columns}"/></td></tr>
<tr><td>totalTimes</td><td><c:out value="${totalTimes}"/></td></tr>
<tr><td>maxRows</td><td><c:out value="${maxRows}"/></td></tr>
<tr><td>maxColumns</td><td><c:out value="${maxColumns}"/></td></tr>
<tr><td>maxTime</td><td><c:out value="${maxTime}"/></td></tr>
<tr><td>alert</td><td><c:out value="${alert}"/></td></tr>
<tr><td>designId</td><td><c:out value="${designId}"/></td></tr>
</table>
</body>
</html>
