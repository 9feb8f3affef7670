<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkFlowDesignerController.propertyBind (/workflow/designer.do): the queries or statistics of a form a node may bind, and those chosen --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>setWorkflowNodePropertyBind</title>
<script type="text/javascript">
var itemsJSON = ${empty itemsJSON ? 'null' : itemsJSON};
</script>
</head>
<body>
<table id="items">
<tr><th>id</th><th>name</th><th>typeName</th></tr>
<c:forEach var="item" items="${items}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.typeName}"/></td></tr>
</c:forEach>
</table>
<table id="selectedItems">
<tr><th>id</th><th>name</th><th>typeName</th></tr>
<c:forEach var="item" items="${selectedItems}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.typeName}"/></td></tr>
</c:forEach>
</table>
<table id="selectedMap">
<c:forEach var="e" items="${selectedMap}">
<tr><th><c:out value="${e.key}"/></th><td><c:out value="${e.value}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
