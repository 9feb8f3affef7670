<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormUpgradeController.upgrade: whether the form upgrade may be started (not upgraded and not upgrading) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>form upgrade</title>
</head>
<body>
<table>
<tr><th>viewUpgrade</th><td><c:out value="${viewUpgrade}"/></td></tr>
</table>
<p><a href="<c:url value='/formUpgrade.do'/>?method=toUpgrade">upgrade</a></p>
</body>
</html>
