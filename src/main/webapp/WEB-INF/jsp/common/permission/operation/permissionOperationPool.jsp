<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- CtpPermissionOperationController.index: index: the pool of node permission operations; one is added or edited through addpermissionOperation --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>permissionOperationPool</title>
</head>
<body>
<h1>permissionOperationPool</h1>
<table>
<tr><td>formId</td><td><c:out value="${formId}"/></td></tr>
<tr><td>category</td><td><c:out value="${category}"/></td></tr>
<tr><td>isNewEdoc</td><td><c:out value="${isNewEdoc}"/></td></tr>
</table>
<form method="post" action="<c:url value='/ctpPermissionOperation.do'/>">
<input type="hidden" name="method" value="addpermissionOperation">
addType <input type="text" name="addType"><br>
editId <input type="text" name="editId"><br>
formId <input type="text" name="formId" value="<c:out value='${formId}'/>"><br>
<input type="submit" value="addpermissionOperation">
</form>
</body>
</html>
