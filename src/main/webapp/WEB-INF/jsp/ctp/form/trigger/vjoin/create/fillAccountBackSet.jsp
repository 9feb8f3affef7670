<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormTriggerCreateVjoinController.triggerFillAccountBack (/form/formTriggerCreateVjoin.do) and FormTriggerVjoin4CAP4Controller.triggerFillCreateVjoin4AccountBack (/form/formTriggerVjoin4CAP4.do): the fill-back of a created external unit, its roles and custom fields --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>fillAccountBackSet</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formId}"/></td></tr>
<tr><th>oldFillBackValue</th><td><c:out value="${oldFillBackValue}"/></td></tr>
<tr><th>roleIds</th><td><c:out value="${roleIds}"/></td></tr>
</table>
<table id="customFieldList">
<tr><th>id</th><th>columnName</th><th>label</th><th>type</th><th>description</th></tr>
<c:forEach var="item" items="${customFieldList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.columnName}"/></td><td><c:out value="${item.label}"/></td><td><c:out value="${item.type}"/></td><td><c:out value="${item.description}"/></td></tr>
</c:forEach>
</table>
<table id="customRoleList">
<tr><th>id</th><th>name</th></tr>
<c:forEach var="item" items="${customRoleList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
