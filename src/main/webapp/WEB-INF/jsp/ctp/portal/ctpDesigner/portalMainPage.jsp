<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalDesignerController.portalMainPage (/portal/portalDesigner.do): the counts of portals, spaces and templates of the portal designer --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>portalMainPage</title>
</head>
<body>
<table>
<tr><th>beforeLogin</th><td><c:out value="${beforeLogin}"/></td></tr>
<tr><th>bigPingCount</th><td><c:out value="${bigPingCount}"/></td></tr>
<tr><th>childPortalCount</th><td><c:out value="${childPortalCount}"/></td></tr>
<tr><th>pcCount</th><td><c:out value="${pcCount}"/></td></tr>
<tr><th>mobileCount</th><td><c:out value="${mobileCount}"/></td></tr>
<tr><th>tempCount1</th><td><c:out value="${tempCount1}"/></td></tr>
<tr><th>tempCount2</th><td><c:out value="${tempCount2}"/></td></tr>
<tr><th>tempCount3</th><td><c:out value="${tempCount3}"/></td></tr>
<tr><th>tempCount4</th><td><c:out value="${tempCount4}"/></td></tr>
<tr><th>isAccountAdmin</th><td><c:out value="${isAccountAdmin}"/></td></tr>
<tr><th>isGroupAdmin</th><td><c:out value="${isGroupAdmin}"/></td></tr>
<tr><th>isGroupVer</th><td><c:out value="${isGroupVer}"/></td></tr>
<tr><th>isCustomLogin</th><td><c:out value="${isCustomLogin}"/></td></tr>
</table>
<a href="<c:url value='/portal/portalDesigner.do?method=vPortalSet'/>">PC portals</a>
<a href="<c:url value='/portal/portalDesigner.do?method=mVPortalSet'/>">mobile portals</a>
</body>
</html>
