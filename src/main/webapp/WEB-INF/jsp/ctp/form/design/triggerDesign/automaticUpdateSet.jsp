<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormTriggerDesignController.automaticUpdateSet: the fields an automatic update can set, and its repeat row location --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>automatic update set</title>
</head>
<body>
<table>
<tr><th>formName</th><td><c:out value="${formBean.formName}"/></td></tr>
<tr><th>actionType</th><td><c:out value="${actionType}"/></td></tr>
<tr><th>repeatRowLoactionValue</th><td><c:out value="${repeatRowLoactionValue}"/></td></tr>
</table>
<table>
<tr><th>.</th></tr>
<c:forEach var="item" items="${repeatRowLoactionKey}">
<tr><td><c:out value="${item}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>name</th><th>display</th><th>inputType</th></tr>
<c:forEach var="item" items="${formFields}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td><td><c:out value="${item.inputType}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
