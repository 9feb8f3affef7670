<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalDesignerController.messageContentCategorySelect (/portal/portalDesigner.do): the message categories to choose from --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>messageContentCategorySelect</title>
</head>
<body>
<table>
<tr><th>isAdmin</th><td><c:out value="${isAdmin}"/></td></tr>
</table>
</body>
</html>
