<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- MobilePortalController.mobileDesigner (/mobilePortal.do): a mobile space: its settings, who may use and manage it, its portal --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>mobileSpaceDesigner</title>
<script type="text/javascript">
var space = ${empty space ? 'null' : space};
</script>
</head>
<body>
<table>
<tr><th>allowDefined</th><td><c:out value="${allowDefined}"/></td></tr>
<tr><th>allowPushed</th><td><c:out value="${allowPushed}"/></td></tr>
<tr><th>accessStr</th><td><c:out value="${accessStr}"/></td></tr>
<tr><th>accessIds</th><td><c:out value="${accessIds}"/></td></tr>
<tr><th>errorMsg</th><td><c:out value="${errorMsg}"/></td></tr>
<tr><th>defaultspace</th><td><c:out value="${defaultspace}"/></td></tr>
<tr><th>decorationId</th><td><c:out value="${decorationId}"/></td></tr>
<tr><th>entityId</th><td><c:out value="${entityId}"/></td></tr>
<tr><th>isNew</th><td><c:out value="${isNew}"/></td></tr>
<tr><th>spaceCategory</th><td><c:out value="${spaceCategory}"/></td></tr>
<tr><th>spaceId</th><td><c:out value="${spaceId}"/></td></tr>
<tr><th>portalId</th><td><c:out value="${portalId}"/></td></tr>
<tr><th>mobileSpacePath</th><td><c:out value="${mobileSpacePath}"/></td></tr>
<tr><th>sortNum</th><td><c:out value="${sortNum}"/></td></tr>
<tr><th>userCustomSpace</th><td><c:out value="${userCustomSpace}"/></td></tr>
<tr><th>state</th><td><c:out value="${state}"/></td></tr>
<tr><th>spaceBelongPortalDisabled</th><td><c:out value="${spaceBelongPortalDisabled}"/></td></tr>
<tr><th>accessDivDisplay</th><td><c:out value="${accessDivDisplay}"/></td></tr>
<tr><th>accessDisabled</th><td><c:out value="${accessDisabled}"/></td></tr>
<tr><th>canPushDivDisplay</th><td><c:out value="${canPushDivDisplay}"/></td></tr>
<tr><th>manageStr</th><td><c:out value="${manageStr}"/></td></tr>
<tr><th>manageIds</th><td><c:out value="${manageIds}"/></td></tr>
<tr><th>manageDivDisabled</th><td><c:out value="${manageDivDisabled}"/></td></tr>
<tr><th>canPersonalDivDisplay</th><td><c:out value="${canPersonalDivDisplay}"/></td></tr>
<tr><th>manageDivDisplay</th><td><c:out value="${manageDivDisplay}"/></td></tr>
<tr><th>displayPortal</th><td><c:out value="${displayPortal}"/></td></tr>
<tr><th>portalSelectedDisabled</th><td><c:out value="${portalSelectedDisabled}"/></td></tr>
<tr><th>portal</th><td><select name="portalId">${selectedPortalsOptionHtml}</select></td></tr>
<tr><th>spaceType</th><td><c:out value="${spaceType}"/></td></tr>
<tr><th>basicInfoDisplay</th><td><c:out value="${basicInfoDisplay}"/></td></tr>
<tr><th>securityType</th><td><c:out value="${securityType}"/></td></tr>
<tr><th>accessOnlyLoginAccount</th><td><c:out value="${accessOnlyLoginAccount}"/></td></tr>
<tr><th>manageOnlyLoginAccount</th><td><c:out value="${manageOnlyLoginAccount}"/></td></tr>
<tr><th>spaceName</th><td><c:out value="${spaceName}"/></td></tr>
</table>
<a href="<c:url value='/mobilePortal.do?method=selectMobileSection'/>">select a section</a>
<form action="<c:url value='/mobilePortal.do'/>" method="post">
<input type="hidden" name="method" value="getSectionProperty">
entityId <input type="text" name="entityId" value="<c:out value='${entityId}'/>">
sectionIds <input type="text" name="sectionIds" value="">
spaceType <input type="text" name="spaceType" value="<c:out value='${spaceType}'/>">
sectionUUIds <input type="text" name="sectionUUIds" value="">
<input type="submit" value="getSectionProperty">
</form>
<form action="<c:url value='/mobilePortal.do'/>" method="post">
<input type="hidden" name="method" value="saveMobileNav">
portalId <input type="text" name="portalId" value="<c:out value='${portalId}'/>">
mobileNavType <input type="text" name="mobileNavType" value="">
navsString <input type="text" name="navsString" value="">
<input type="submit" value="saveMobileNav">
</form>
</body>
</html>
