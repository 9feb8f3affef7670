<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormFormulaController.extend: the extended condition of a field and the fields it can be compared with --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>extended condition</title>
</head>
<body>
<table>
<tr><th>formName</th><td><c:out value="${form.formName}"/></td></tr>
<tr><th>fieldName</th><td><c:out value="${field.name}"/></td></tr>
<tr><th>fieldDisplay</th><td><c:out value="${fieldDisplay}"/></td></tr>
<tr><th>inputType</th><td><c:out value="${inputType}"/></td></tr>
<tr><th>realInputType</th><td><c:out value="${realField.inputType}"/></td></tr>
<tr><th>showInclude</th><td><c:out value="${showInclude}"/></td></tr>
<tr><th>canSelectRole</th><td><c:out value="${canSelectRole}"/></td></tr>
<tr><th>needConcurrpost</th><td><c:out value="${needConcurrpost}"/></td></tr>
<tr><th>otherForm</th><td><c:out value="${otherForm.formName}"/></td></tr>
</table>
<table>
<tr><th>name</th><th>display</th><th>inputType</th></tr>
<c:forEach var="item" items="${fieldList}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td><td><c:out value="${item.inputType}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>name</th><th>display</th><th>inputType</th></tr>
<c:forEach var="item" items="${currentFieldList}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td><td><c:out value="${item.inputType}"/></td></tr>
</c:forEach>
</table>
${html}
</body>
</html>
