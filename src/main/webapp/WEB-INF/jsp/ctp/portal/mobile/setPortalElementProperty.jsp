<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- MobilePortalController.setPortalElementProperty (/mobilePortal.do): the properties of one section of a mobile portal --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>setPortalElementProperty</title>
</head>
<body>
<table>
<tr><th>portletId</th><td><c:out value="${portletId}"/></td></tr>
<tr><th>sectionId</th><td><c:out value="${sectionId}"/></td></tr>
<tr><th>spaceType</th><td><c:out value="${spaceType}"/></td></tr>
</table>
<form action="<c:url value='/mobilePortal.do'/>" method="post">
<input type="hidden" name="method" value="getSectionProperty">
entityId <input type="text" name="entityId" value="">
sectionIds <input type="text" name="sectionIds" value="<c:out value='${sectionId}'/>">
spaceType <input type="text" name="spaceType" value="<c:out value='${spaceType}'/>">
sectionUUIds <input type="text" name="sectionUUIds" value="<c:out value='${portletId}'/>">
<input type="submit" value="getSectionProperty">
</form>
</body>
</html>
