<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormFieldDesignController.formohterPage: saving the form being edited as another form, with its bindings, queries and reports --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>save form as</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formId}"/></td></tr>
<tr><th>formname</th><td><c:out value="${formname}"/></td></tr>
<tr><th>formnewname</th><td><c:out value="${formnewname}"/></td></tr>
<tr><th>formType</th><td><c:out value="${formType}"/></td></tr>
<tr><th>isPrepareForm</th><td><c:out value="${isPrepareForm}"/></td></tr>
<tr><th>actionForm</th><td><c:out value="${actionForm}"/></td></tr>
<tr><th>actionUrl</th><td><c:out value="${actionUrl}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>name</th></tr>
<c:forEach var="item" items="${temList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>id</th><th>name</th></tr>
<c:forEach var="item" items="${queryList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>.</th></tr>
<c:forEach var="item" items="${reportList}">
<tr><td><c:out value="${item}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
