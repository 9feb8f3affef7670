<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormListController.index: the forms of a type, their categories and the form administrators --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>forms</title>
<script type="text/javascript">
var formTemplateCategorysJson = ${empty formTemplateCategorysJson ? 'null' : formTemplateCategorysJson};
var formAdminJson = ${empty formAdminJson ? 'null' : formAdminJson};
</script>
</head>
<body>
<table>
<tr><th>formType</th><td><c:out value="${formType}"/></td></tr>
<tr><th>canCreate</th><td><c:out value="${canCreate}"/></td></tr>
<tr><th>property</th><td><c:out value="${property}"/></td></tr>
<tr><th>isAdmin</th><td><c:out value="${isAdmin}"/></td></tr>
<tr><th>formId</th><td><c:out value="${formId}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>name</th><th>parentId</th></tr>
<c:forEach var="item" items="${catgs}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.parentId}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>id</th><th>name</th></tr>
<c:forEach var="item" items="${formAdmin}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>id</th><th>name</th><th>pId</th></tr>
<c:forEach var="item" items="${fftree}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.pId}"/></td></tr>
</c:forEach>
</table>
<form action="<c:url value='/form/formList.do'/>" method="post">
<input type="hidden" name="method" value="deleteForm">
id <input type="text" name="id"><br>
<input type="submit" value="delete">
</form>
<form action="<c:url value='/form/formList.do'/>" method="post">
<input type="hidden" name="method" value="releaseForm">
id <input type="text" name="id"><br>
<input type="submit" value="release">
</form>
<form action="<c:url value='/form/formList.do'/>" method="post">
<input type="hidden" name="method" value="disableForm">
id <input type="text" name="id"><br>
<input type="submit" value="disable">
</form>
<form action="<c:url value='/form/formList.do'/>" method="post">
<input type="hidden" name="method" value="ableForm">
id <input type="text" name="id"><br>
<input type="submit" value="enable">
</form>
<p><a href="<c:url value='/form/formList.do'/>?method=helpInfo&formType=<c:out value='${formType}'/>">help</a></p>
</body>
</html>
