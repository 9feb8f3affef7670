<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BpmPortalController.index: the business portal's home of a menu --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>bpmPortalIndex</title>
</head>
<body>
<h1>bpmPortalIndex</h1>
<table>
<tr><td>menu</td><td><c:out value="${menu}"/></td></tr>
</table>
</body>
</html>
