<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalDesignerController.spaceDesigner (/portal/portalDesigner.do): one space of a portal: its layout, sections and decoration --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>spaceDesigner</title>
<script type="text/javascript">
var sectionLayoutHtml = "${sectionLayoutHtml}";
</script>
</head>
<body>
<table>
<tr><th>errorMsg</th><td><c:out value="${errorMsg}"/></td></tr>
<tr><th>spaceCustomDecoration</th><td><c:out value="${spaceCustomDecoration.id}"/> <c:out value="${spaceCustomDecoration.code}"/> <c:out value="${spaceCustomDecoration.name}"/></td></tr>
<tr><th>spaceId</th><td><c:out value="${spaceId}"/></td></tr>
<tr><th>editKeyId</th><td><c:out value="${editKeyId}"/></td></tr>
<tr><th>spaceDecorationId</th><td><c:out value="${spaceDecorationId}"/></td></tr>
<tr><th>from</th><td><c:out value="${from}"/></td></tr>
<tr><th>openFrom</th><td><c:out value="${openFrom}"/></td></tr>
<tr><th>newDecorationDisplay</th><td><c:out value="${newDecorationDisplay}"/></td></tr>
<tr><th>random</th><td><c:out value="${random}"/></td></tr>
<tr><th>portalSelectedDisabled</th><td><c:out value="${portalSelectedDisabled}"/></td></tr>
<tr><th>iconCustomPath</th><td><c:out value="${iconCustomPath}"/></td></tr>
<tr><th>admin</th><td><c:out value="${admin}"/></td></tr>
</table>
<table id="allLayout">
<tr><th>id</th><th>code</th><th>name</th><th>sort</th></tr>
<c:forEach var="item" items="${allLayout}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.code}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.sort}"/></td></tr>
</c:forEach>
</table>
<table id="portalSpaceProperties">
<tr><th>id</th><td><c:out value="${portalSpaceProperties.id}"/></td></tr>
<tr><th>spaceName</th><td><c:out value="${portalSpaceProperties.spaceName}"/></td></tr>
<tr><th>decorationCode</th><td><c:out value="${portalSpaceProperties.decorationCode}"/></td></tr>
<tr><th>spaceType</th><td><c:out value="${portalSpaceProperties.spaceType}"/></td></tr>
<tr><th>trueSpaceType</th><td><c:out value="${portalSpaceProperties.trueSpaceType}"/></td></tr>
<tr><th>spaceState</th><td><c:out value="${portalSpaceProperties.spaceState}"/></td></tr>
<tr><th>sortId</th><td><c:out value="${portalSpaceProperties.sortId}"/></td></tr>
<tr><th>spaceIcon</th><td><c:out value="${portalSpaceProperties.spaceIcon}"/></td></tr>
<tr><th>canManage</th><td><c:out value="${portalSpaceProperties.canManage}"/></td></tr>
<tr><th>canShare</th><td><c:out value="${portalSpaceProperties.canShare}"/></td></tr>
<tr><th>canPush</th><td><c:out value="${portalSpaceProperties.canPush}"/></td></tr>
<tr><th>canPersonal</th><td><c:out value="${portalSpaceProperties.canPersonal}"/></td></tr>
<tr><th>canUseMenu</th><td><c:out value="${portalSpaceProperties.canUseMenu}"/></td></tr>
<tr><th>deptSpaceDescription</th><td><c:out value="${portalSpaceProperties.deptSpaceDescription}"/></td></tr>
</table>
<div id="sectionMainFrame">${sectionMainFrameHtmlContent}</div>
<c:url var="themeShowUrl" value="/portal/portalDesigner.do"><c:param name="method" value="themeShow"/><c:param name="spaceId" value="${spaceId}"/><c:param name="from" value="${'spaceDesigner'}"/></c:url>
<a href="<c:out value='${themeShowUrl}'/>">the space in its theme</a>
</body>
</html>
