<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- TrackWorkflowController.showWorkflowDetail: the workflow detail of an affair --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>showWorkflowDetail</title>
</head>
<body>
<h1>showWorkflowDetail</h1>
<table>
<tr><td>affairId</td><td><c:out value="${affairId}"/></td></tr>
<tr><td>app</td><td><c:out value="${app}"/></td></tr>
</table>
</body>
</html>
