<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalTemplateController.portalTemplateMain: the portal templates of the current administrator's level; imported through uploadPortalTemplate, exported through exportPortalTemplate --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>portalTemplateMain</title>
</head>
<body>
<h1>portalTemplateMain</h1>
<table>
<tr><td>accountName</td><td><c:out value="${accountName}"/></td></tr>
<tr><td>groupName</td><td><c:out value="${groupName}"/></td></tr>
<tr><td>entityId</td><td><c:out value="${entityId}"/></td></tr>
<tr><td>entityLevel</td><td><c:out value="${entityLevel}"/></td></tr>
<tr><td>hasBreadcrumbShow</td><td><c:out value="${hasBreadcrumbShow}"/></td></tr>
<tr><td>productVersion</td><td><c:out value="${productVersion}"/></td></tr>
<tr><td>currentAccountId</td><td><c:out value="${currentAccountId}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>name</th><th>description</th><th>preset</th><th>sort</th><th>cdefault</th><th>sdefault</th></tr>
<c:forEach items="${ffmytable.data}" var="item">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.description}"/></td><td><c:out value="${item.preset}"/></td><td><c:out value="${item.sort}"/></td><td><c:out value="${item.cdefault}"/></td><td><c:out value="${item.sdefault}"/></td></tr>
</c:forEach>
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
