<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormTriggerDesignController.triggerTemplateTree and FormRelationViewController.triggerTemplateTree: the form templates found --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>trigger template tree</title>
</head>
<body>
<table>
<tr><th>value</th><th>name</th><th>parentValue</th><th>categoryId</th><th>formName</th></tr>
<c:forEach var="item" items="${ffformColumnTree}">
<tr><td><c:out value="${item.value}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.parentValue}"/></td><td><c:out value="${item.categoryId}"/></td><td><c:out value="${item.formName}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
