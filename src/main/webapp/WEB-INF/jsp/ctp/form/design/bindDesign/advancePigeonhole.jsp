<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormBindDesignController.advancePigeonhole: the archive settings of the form being edited and the fields it can archive by --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>advanced archive</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formBean.id}"/></td></tr>
<tr><th>formName</th><td><c:out value="${formBean.formName}"/></td></tr>
<tr><th>pigeonholeType</th><td><c:out value="${pigeonholeType}"/></td></tr>
<tr><th>redTemplete</th><td><c:out value="${redTemplete}"/></td></tr>
<tr><th>appName</th><td><c:out value="${appName}"/></td></tr>
</table>
<table>
<tr><th>name</th><th>display</th><th>inputType</th></tr>
<c:forEach var="item" items="${fieldList}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td><td><c:out value="${item.inputType}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
