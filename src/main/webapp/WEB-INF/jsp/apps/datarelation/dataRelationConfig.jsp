<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DataRelationController.dataRelationConfig: the data-relation settings of a workflow node: the form fields (jval, escaped JSON) and the relations configured --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>dataRelationConfig</title>
<script type="text/javascript">
var jval = JSON.parse("${jval}");
</script>
</head>
<body>
<h1>dataRelationConfig</h1>
<table>
<tr><td>templateId</td><td><c:out value="${templateId}"/></td></tr>
<tr><td>title</td><td><c:out value="${title}"/></td></tr>
<tr><td>isNew</td><td><c:out value="${isNew}"/></td></tr>
<tr><td>nodeIdList</td><td><c:out value="${nodeIdList}"/></td></tr>
<tr><td>isEdoc</td><td><c:out value="${isEdoc}"/></td></tr>
<tr><td>isCap4Form</td><td><c:out value="${isCap4Form}"/></td></tr>
<tr><td>capType</td><td><c:out value="${capType}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>subject</th><th>title</th><th>sort</th><th>showMore</th><th>dataTypeName</th></tr>
<c:forEach items="${configList}" var="item">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.subject}"/></td><td><c:out value="${item.title}"/></td><td><c:out value="${item.sort}"/></td><td><c:out value="${item.showMore}"/></td><td><c:out value="${item.dataTypeName}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
