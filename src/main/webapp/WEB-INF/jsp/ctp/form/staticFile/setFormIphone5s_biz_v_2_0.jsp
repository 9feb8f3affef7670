<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- StaticFileController.getMobileDesignerView: the static page of the mobile designer, in the user's language --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>mobile designer</title>
</head>
<body>
<table>
<tr><th>language</th><td><c:out value="${language}"/></td></tr>
</table>
</body>
</html>
