<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalDesignerController.selectTheme (/portal/portalDesigner.do): the theme categories to choose a theme from --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>selectTheme</title>
</head>
<body>
<table>
<tr><th>type</th><td><c:out value="${type}"/></td></tr>
<tr><th>securityType</th><td><c:out value="${securityType}"/></td></tr>
</table>
<table id="categorys">
<tr><th>code</th><th>name</th><th>type</th></tr>
<c:forEach var="item" items="${categorys}">
<tr><td><c:out value="${item.code}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.type}"/></td></tr>
</c:forEach>
</table>
<c:url var="showThemeLibraryUrl" value="/portal/portalDesigner.do"><c:param name="method" value="showThemeLibrary"/><c:param name="type" value="${type}"/></c:url>
<a href="<c:out value='${showThemeLibraryUrl}'/>">themes of the type</a>
</body>
</html>
