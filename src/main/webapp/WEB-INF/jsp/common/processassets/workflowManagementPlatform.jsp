<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ProcessAssetsController.workflowManagementPlatform: the workflow management platform: counts of templates, simulations, processes, overdue processes and workflow faults --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>workflowManagementPlatform</title>
</head>
<body>
<h1>workflowManagementPlatform</h1>
<table>
<tr><td>templateCount</td><td><c:out value="${templateCount}"/></td></tr>
<tr><td>simulationCount</td><td><c:out value="${simulationCount}"/></td></tr>
<tr><td>processCount</td><td><c:out value="${processCount}"/></td></tr>
<tr><td>overDueProcessCount</td><td><c:out value="${overDueProcessCount}"/></td></tr>
<tr><td>workflowBugCount</td><td><c:out value="${workflowBugCount}"/></td></tr>
</table>
</body>
</html>
