<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalDesignerController.navigationSelect (/portal/portalDesigner.do): the spaces and navigation to choose a portal's navigation from --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>navigationSelect</title>
<script type="text/javascript">
var spaces = ${empty spaces ? 'null' : spaces};
var navs = ${empty navs ? 'null' : navs};
var thirdNavs = ${empty thirdNavs ? 'null' : thirdNavs};
</script>
</head>
<body>
<table>
<tr><th>masterPortalId</th><td><c:out value="${masterPortalId}"/></td></tr>
<tr><th>defaultSelectedKey</th><td><c:out value="${defaultSelectedKey}"/></td></tr>
<tr><th>defaultCustomSpaceId</th><td><c:out value="${defaultCustomSpaceId}"/></td></tr>
<tr><th>allowChangeDefaultSpace</th><td><c:out value="${allowChangeDefaultSpace}"/></td></tr>
<tr><th>portalId</th><td><c:out value="${portalId}"/></td></tr>
<tr><th>showLinkProject</th><td><c:out value="${showLinkProject}"/></td></tr>
<tr><th>unitId</th><td><c:out value="${unitId}"/></td></tr>
<tr><th>canAddPortalCustomize</th><td><c:out value="${canAddPortalCustomize}"/></td></tr>
</table>
<table id="thirdCategorys">
<tr><th>portalType</th><th>categoryName</th></tr>
<c:forEach var="item" items="${thirdCategorys}">
<tr><td><c:out value="${item.portalType}"/></td><td><c:out value="${item.categoryName}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
