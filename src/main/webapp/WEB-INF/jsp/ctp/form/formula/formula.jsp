<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormFormulaController.index: the formula editor of a form, its fields, system, organisation and date variables and serial numbers --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>formula</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${form.id}"/></td></tr>
<tr><th>formName</th><td><c:out value="${form.formName}"/></td></tr>
<tr><th>formulaStr</th><td><c:out value="${formulaStr}"/></td></tr>
<tr><th>tipStr</th><td><c:out value="${tipStr}"/></td></tr>
<tr><th>qsType</th><td><c:out value="${qsType}"/></td></tr>
<tr><th>isAdvanced</th><td><c:out value="${isAdvanced}"/></td></tr>
<tr><th>formType</th><td><c:out value="${formType}"/></td></tr>
<tr><th>otherForm</th><td><c:out value="${otherForm.formName}"/></td></tr>
</table>
<table>
<tr><th>name</th><th>display</th><th>inputType</th><th>fieldType</th><th>ownerTableName</th></tr>
<c:forEach var="item" items="${fieldList}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td><td><c:out value="${item.inputType}"/></td><td><c:out value="${item.fieldType}"/></td><td><c:out value="${item.ownerTableName}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>name</th><th>display</th></tr>
<c:forEach var="item" items="${cannotCalcFields}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>name</th><th>display</th></tr>
<c:forEach var="item" items="${otherFormFieldList}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>id</th><th>variableName</th></tr>
<c:forEach var="item" items="${numberList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.variableName}"/></td></tr>
</c:forEach>
</table>
<table>
<c:forEach var="e" items="${sys}">
<tr><th><c:out value="${e.key}"/></th><td><c:out value="${e.value}"/></td></tr>
</c:forEach>
</table>
<table>
<c:forEach var="e" items="${org}">
<tr><th><c:out value="${e.key}"/></th><td><c:out value="${e.value}"/></td></tr>
</c:forEach>
</table>
<table>
<c:forEach var="e" items="${date}">
<tr><th><c:out value="${e.key}"/></th><td><c:out value="${e.value}"/></td></tr>
</c:forEach>
</table>
<p><a href="<c:url value='/formFormula.do'/>?method=customFunctionList&formId=<c:out value='${form.id}'/>">custom functions</a></p>
<p><a href="<c:url value='/formFormula.do'/>?method=formulaHelp&formType=<c:out value='${formType}'/>">help</a></p>
</body>
</html>
