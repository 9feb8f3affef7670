<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormListController.modifyTemplateCategory: a new or an edited template category --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>template category</title>
</head>
<body>
<table>
<tr><th>id</th><td><c:out value="${id}"/></td></tr>
<tr><th>name</th><td><c:out value="${name}"/></td></tr>
<tr><th>sort</th><td><c:out value="${sort}"/></td></tr>
<tr><th>description</th><td><c:out value="${description}"/></td></tr>
<tr><th>parentId</th><td><c:out value="${parentId}"/></td></tr>
<tr><th>categoryAuth</th><td><c:out value="${categoryAuth}"/></td></tr>
<tr><th>categoryType</th><td><c:out value="${categoryType}"/></td></tr>
<tr><th>formTemplateCategorys</th><td><c:out value="${formTemplateCategorys}"/></td></tr>
</table>
</body>
</html>
