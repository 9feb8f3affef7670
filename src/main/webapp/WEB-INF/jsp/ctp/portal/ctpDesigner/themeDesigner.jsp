<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalDesignerController.themeDesigner (/portal/portalDesigner.do): a theme of a portal to design: what it may configure, its hotspots --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>themeDesigner</title>
<script type="text/javascript">
var themeHotspot = ${empty themeHotspot ? 'null' : themeHotspot};
</script>
</head>
<body>
<table>
<tr><th>themeDesignerLabel</th><td><c:out value="${themeDesignerLabel}"/></td></tr>
<tr><th>portalType</th><td><c:out value="${portalType}"/></td></tr>
<tr><th>portalName</th><td><c:out value="${portalName}"/></td></tr>
<tr><th>theme</th><td><c:out value="${theme.id}"/> <c:out value="${theme.code}"/> <c:out value="${theme.name}"/></td></tr>
<tr><th>fromMasterPortal</th><td><c:out value="${fromMasterPortal}"/></td></tr>
<tr><th>canChooseTheme</th><td><c:out value="${canChooseTheme}"/></td></tr>
<tr><th>canConfigNav</th><td><c:out value="${canConfigNav}"/></td></tr>
<tr><th>canConfigMenu</th><td><c:out value="${canConfigMenu}"/></td></tr>
<tr><th>canConfigLogo</th><td><c:out value="${canConfigLogo}"/></td></tr>
<tr><th>groupShortName</th><td><c:out value="${groupShortName}"/></td></tr>
<tr><th>accountShortName</th><td><c:out value="${accountShortName}"/></td></tr>
<tr><th>showDefault</th><td><c:out value="${showDefault}"/></td></tr>
<tr><th>portalId</th><td><c:out value="${portalId}"/></td></tr>
<tr><th>themeId</th><td><c:out value="${themeId}"/></td></tr>
<tr><th>from</th><td><c:out value="${from}"/></td></tr>
</table>
<c:url var="themeEditUrl" value="/portal/portalDesigner.do"><c:param name="method" value="themeEdit"/><c:param name="portalId" value="${portalId}"/><c:param name="themeId" value="${themeId}"/></c:url>
<a href="<c:out value='${themeEditUrl}'/>">edit the theme</a>
<c:url var="themeShowUrl" value="/portal/portalDesigner.do"><c:param name="method" value="themeShow"/><c:param name="portalId" value="${portalId}"/><c:param name="themeId" value="${themeId}"/><c:param name="from" value="${from}"/></c:url>
<a href="<c:out value='${themeShowUrl}'/>">show the theme</a>
</body>
</html>
