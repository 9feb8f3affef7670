<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormTriggerUpdateMemberController.triggerFillMemberBack (/form/formTriggerUpdateMember.do) and FormTriggerV5Member4CAP4Controller.triggerFillUpdateMemberBack (/form/formTriggerV5Member4CAP4.do): the fill-back of an updated member and the address book's custom fields --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>fillUpdateMemberBackSet</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formId}"/></td></tr>
<tr><th>oldFillBackValue</th><td><c:out value="${oldFillBackValue}"/></td></tr>
<tr><th>updateMemberField</th><td><c:out value="${updateMemberField}"/></td></tr>
<tr><th>isGroupVer</th><td><c:out value="${isGroupVer}"/></td></tr>
</table>
<table id="customFieldList">
<tr><th>id</th><th>columnName</th><th>label</th><th>type</th><th>description</th></tr>
<c:forEach var="item" items="${customFieldList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.columnName}"/></td><td><c:out value="${item.label}"/></td><td><c:out value="${item.type}"/></td><td><c:out value="${item.description}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
