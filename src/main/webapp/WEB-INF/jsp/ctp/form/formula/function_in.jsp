<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormFormulaController.in: the include function of a field and the values it can include --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>include function</title>
</head>
<body>
<table>
<tr><th>fieldName</th><td><c:out value="${fieldName}"/></td></tr>
<tr><th>fieldDisplay</th><td><c:out value="${fieldDisplay}"/></td></tr>
<tr><th>externalType</th><td><c:out value="${externalType}"/></td></tr>
<tr><th>otherForm</th><td><c:out value="${otherForm.formName}"/></td></tr>
</table>
<table>
<tr><th>name</th><th>display</th><th>inputType</th></tr>
<c:forEach var="item" items="${fieldList}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td><td><c:out value="${item.inputType}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>.</th></tr>
<c:forEach var="item" items="${optionList}">
<tr><td><c:out value="${item}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>.</th></tr>
<c:forEach var="item" items="${valueList}">
<tr><td><c:out value="${item}"/></td></tr>
</c:forEach>
</table>
${compHtml}
</body>
</html>
