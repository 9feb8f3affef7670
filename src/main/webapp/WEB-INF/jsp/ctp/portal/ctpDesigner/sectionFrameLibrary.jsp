<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalDesignerController.sectionFrameLibrary (/portal/portalDesigner.do): the section frame library --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>sectionFrameLibrary</title>
</head>
<body>
<table>
<tr><th>groupAdmin</th><td><c:out value="${groupAdmin}"/></td></tr>
</table>
<form action="<c:url value='/portal/portalDesigner.do'/>" method="get">
<input type="hidden" name="method" value="sectionFrameEdit">
id <input type="text" name="id">
<input type="submit" value="sectionFrameEdit">
</form>
</body>
</html>
