<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalDesignerController.showThemeLibrary (/portal/portalDesigner.do): the theme categories of the theme library --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>themeLibrary</title>
</head>
<body>
<table>
<tr><th>type</th><td><c:out value="${type}"/></td></tr>
</table>
<table id="categorys">
<tr><th>code</th><th>name</th><th>type</th></tr>
<c:forEach var="item" items="${categorys}">
<tr><td><c:out value="${item.code}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.type}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
