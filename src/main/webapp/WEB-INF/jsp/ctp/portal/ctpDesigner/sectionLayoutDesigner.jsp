<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalDesignerController.sectionLayoutDesigner (/portal/portalDesigner.do): a section layout (decoration) to design, among all layouts --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>sectionLayoutDesigner</title>
</head>
<body>
<table>
<tr><th>sort</th><td><c:out value="${sort}"/></td></tr>
</table>
<table id="decoration">
<tr><th>id</th><td><c:out value="${decoration.id}"/></td></tr>
<tr><th>code</th><td><c:out value="${decoration.code}"/></td></tr>
<tr><th>name</th><td><c:out value="${decoration.name}"/></td></tr>
<tr><th>path</th><td><c:out value="${decoration.path}"/></td></tr>
<tr><th>sort</th><td><c:out value="${decoration.sort}"/></td></tr>
<tr><th>stype</th><td><c:out value="${decoration.stype}"/></td></tr>
</table>
<div id="decorationHtml">${decorationHtml}</div>
<table id="allLayout">
<tr><th>id</th><th>code</th><th>name</th><th>sort</th></tr>
<c:forEach var="item" items="${allLayout}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.code}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.sort}"/></td></tr>
</c:forEach>
</table>
<c:url var="sectionLayoutShowUrl" value="/portal/portalDesigner.do"><c:param name="method" value="sectionLayoutShow"/><c:param name="id" value="${decoration.id}"/></c:url>
<a href="<c:out value='${sectionLayoutShowUrl}'/>">show the layout</a>
</body>
</html>
