<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BusinessController.linkageDesign: the linkage actions of the form being edited --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>linkage design</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formBean.id}"/></td></tr>
<tr><th>formName</th><td><c:out value="${formBean.formName}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>name</th></tr>
<c:forEach var="item" items="${actionList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
