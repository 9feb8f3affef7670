<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SimulationController.reportDetail: one simulation report; its invalid members as invalidMembers (JSON) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>reportDetail</title>
<script type="text/javascript">
var invalidMembers = ${empty invalidMembers ? 'null' : invalidMembers};
</script>
</head>
<body>
<h1>reportDetail</h1>
<table>
<tr><td>openType</td><td><c:out value="${openType}"/></td></tr>
</table>
<table>
<tr><td>id</td><td><c:out value="${report.id}"/></td></tr>
<tr><td>status</td><td><c:out value="${report.status}"/></td></tr>
<tr><td>reportCount</td><td><c:out value="${report.reportCount}"/></td></tr>
<tr><td>isSuccess</td><td><c:out value="${report.isSuccess}"/></td></tr>
<tr><td>startTime</td><td><c:out value="${report.startTime}"/></td></tr>
<tr><td>runTime</td><td><c:out value="${report.runTime}"/></td></tr>
<tr><td>refer</td><td><c:out value="${report.refer}"/></td></tr>
<tr><td>referVal</td><td><c:out value="${report.referVal}"/></td></tr>
</table>
</body>
</html>
