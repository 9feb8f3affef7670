<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalDesignerController.themeLibrary (/portal/portalDesigner.do): the theme library --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>themeLibraryIndex</title>
</head>
<body>
<table>
<tr><th>showLoginTheme</th><td><c:out value="${showLoginTheme}"/></td></tr>
</table>
<a href="<c:url value='/portal/portalDesigner.do?method=showThemeLibrary'/>">themes</a>
</body>
</html>
