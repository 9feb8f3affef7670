<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- MyProcessInformationController.myProcessInformation: the counts of the current user's processes (to audit, to handle, informed, supervised) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>myProcessInformation</title>
</head>
<body>
<h1>myProcessInformation</h1>
<table>
<tr><td>auditCount</td><td><c:out value="${auditCount}"/></td></tr>
<tr><td>dealCount</td><td><c:out value="${dealCount}"/></td></tr>
<tr><td>informCount</td><td><c:out value="${informCount}"/></td></tr>
<tr><td>superviseCount</td><td><c:out value="${superviseCount}"/></td></tr>
<tr><td>RCount</td><td><c:out value="${RCount}"/></td></tr>
<tr><td>ACount</td><td><c:out value="${ACount}"/></td></tr>
<tr><td>CCount</td><td><c:out value="${CCount}"/></td></tr>
<tr><td>ICount</td><td><c:out value="${ICount}"/></td></tr>
</table>
</body>
</html>
