<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DataRelationController.showTemplImg: the picture of a template, in the user's language --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>showTemplImg</title>
</head>
<body>
<h1>showTemplImg</h1>
<table>
<tr><td>language</td><td><c:out value="${language}"/></td></tr>
</table>
</body>
</html>
