<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalDesignerController.sectionFrameEdit (/portal/portalDesigner.do): a section frame (skin) to edit, its hotspots --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>sectionFrameEdit</title>
</head>
<body>
<table>
<tr><th>css</th><td><c:out value="${css}"/></td></tr>
</table>
<table id="frame">
<tr><th>id</th><td><c:out value="${frame.id}"/></td></tr>
<tr><th>code</th><td><c:out value="${frame.code}"/></td></tr>
<tr><th>name</th><td><c:out value="${frame.name}"/></td></tr>
<tr><th>image</th><td><c:out value="${frame.image}"/></td></tr>
<tr><th>path</th><td><c:out value="${frame.path}"/></td></tr>
<tr><th>sort</th><td><c:out value="${frame.sort}"/></td></tr>
</table>
<table id="hotspot">
<c:forEach var="h" items="${hotspot}">
<tr><th><c:out value="${h.key}"/></th><td><c:out value="${h.value}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
