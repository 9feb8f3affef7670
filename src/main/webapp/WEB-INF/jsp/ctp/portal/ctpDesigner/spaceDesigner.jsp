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
<tr><th>spaceCustomDecoration</th><td><c:out value="${spaceCustomDecoration}"/></td></tr>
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
<c:forEach var="p" items="${portalSpaceProperties}">
<tr><th><c:out value="${p.key}"/></th><td><c:out value="${p.value}"/></td></tr>
</c:forEach>
</table>
<div id="sectionMainFrame">${sectionMainFrameHtmlContent}</div>
<c:url var="themeShowUrl" value="/portal/portalDesigner.do"><c:param name="method" value="themeShow"/><c:param name="spaceId" value="${spaceId}"/><c:param name="from" value="${'spaceDesigner'}"/></c:url>
<a href="<c:out value='${themeShowUrl}'/>">the space in its theme</a>
</body>
</html>
