<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalTemplateController.portalTemplateMainV51: the portal templates page (the administrator's kind); imported through uploadPortalTemplate, exported through exportPortalTemplate --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>portalTemplateMainV51</title>
</head>
<body>
<h1>portalTemplateMainV51</h1>
<table>
<tr><td>isSuperAdmin</td><td><c:out value="${isSuperAdmin}"/></td></tr>
<tr><td>isGroupAdmin</td><td><c:out value="${isGroupAdmin}"/></td></tr>
<tr><td>isAccountAdmin</td><td><c:out value="${isAccountAdmin}"/></td></tr>
</table>
<form method="post" action="<c:url value='/portalTemplate.do'/>">
<input type="hidden" name="method" value="uploadPortalTemplate">
fileid <input type="text" name="fileid"><br>
<input type="submit" value="uploadPortalTemplate">
</form>
<form method="post" action="<c:url value='/portalTemplate.do'/>">
<input type="hidden" name="method" value="exportPortalTemplate">
portalTemplateIds <input type="text" name="portalTemplateIds"><br>
<input type="submit" value="exportPortalTemplate">
</form>
</body>
</html>
