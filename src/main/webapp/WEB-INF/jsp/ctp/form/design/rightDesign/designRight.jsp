<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormAuthDesignController.rightSettingInfo: the node permissions and the views and rights each is bound to --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>permission rights</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formBean.id}"/></td></tr>
<tr><th>formName</th><td><c:out value="${formBean.formName}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>name</th><th>code</th><th>typeName</th><th>configCategory</th><th>relationDesc</th><th>set</th></tr>
<c:forEach var="item" items="${permissionList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.code}"/></td><td><c:out value="${item.typeName}"/></td><td><c:out value="${item.configCategory}"/></td><td><c:out value="${item.relationDesc}"/></td><td><a href="<c:url value='/form/authDesign.do'/>?method=rightSetting&permissionId=<c:out value='${item.id}'/>">set</a></td></tr>
</c:forEach>
</table>
</body>
</html>
