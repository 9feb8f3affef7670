<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DataRelationController.openCopyConfigWin: the window that copies a relation's settings (an empty jval map) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>openCopyConfigWin</title>
</head>
<body>
<h1>openCopyConfigWin</h1>
<table>
<c:forEach items="${jval}" var="entry">
<tr><td><c:out value="${entry.key}"/></td><td><c:out value="${entry.value}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
