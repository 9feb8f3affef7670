<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalDesignerController.vPortalEngineIndex (/portal/portalDesigner.do): the portal engine home: what the login may manage, the master portal --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>vPortalEngineIndex</title>
</head>
<body>
<table>
<tr><th>isBigScreenManager</th><td><c:out value="${isBigScreenManager}"/></td></tr>
<tr><th>isBeforeLoginManager</th><td><c:out value="${isBeforeLoginManager}"/></td></tr>
<tr><th>isPortalManager</th><td><c:out value="${isPortalManager}"/></td></tr>
<tr><th>isPcSpaceManager</th><td><c:out value="${isPcSpaceManager}"/></td></tr>
<tr><th>isMobileSpaceManager</th><td><c:out value="${isMobileSpaceManager}"/></td></tr>
<tr><th>isMobilePortalManager</th><td><c:out value="${isMobilePortalManager}"/></td></tr>
<tr><th>masterPortalId</th><td><c:out value="${masterPortalId}"/></td></tr>
<tr><th>platformName</th><td><c:out value="${platformName}"/></td></tr>
<tr><th>spaceCategory</th><td><c:out value="${spaceCategory}"/></td></tr>
</table>
<a href="<c:url value='/portal/portalDesigner.do?method=portalMainPage'/>">portal home</a>
<c:url var="vPortalSetUrl" value="/portal/portalDesigner.do"><c:param name="method" value="vPortalSet"/><c:param name="spaceCategory" value="${spaceCategory}"/></c:url>
<a href="<c:out value='${vPortalSetUrl}'/>">portals</a>
<a href="<c:url value='/portal/portalDesigner.do?method=themeLibrary'/>">themes</a>
<a href="<c:url value='/portal/portalDesigner.do?method=baseLibraryIndex'/>">base library</a>
<a href="<c:url value='/portal/portalDesigner.do?method=resourceLibraryIndex'/>">resource library</a>
</body>
</html>
