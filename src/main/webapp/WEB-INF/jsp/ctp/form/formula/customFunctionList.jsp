<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormFormulaController.customFunctionList: the custom functions of a form (the list comes by ajax) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>custom functions</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formId}"/></td></tr>
<tr><th>formulaType</th><td><c:out value="${formulaType}"/></td></tr>
<tr><th>componentType</th><td><c:out value="${componentType}"/></td></tr>
<tr><th>fieldName</th><td><c:out value="${fieldName}"/></td></tr>
<tr><th>fieldTableName</th><td><c:out value="${fieldTableName}"/></td></tr>
</table>
<p><a href="<c:url value='/formFormula.do'/>?method=formulaFunctionDesign&formId=<c:out value='${formId}'/>&formulaType=<c:out value='${formulaType}'/>&componentType=<c:out value='${componentType}'/>&fieldName=<c:out value='${fieldName}'/>">new custom function</a></p>
<form action="<c:url value='/formFormula.do'/>" method="post">
<input type="hidden" name="method" value="formulaFunctionDesign">
id <input type="text" name="id"><br>
<input type="hidden" name="formId" value="<c:out value='${formId}'/>">
<input type="hidden" name="formulaType" value="<c:out value='${formulaType}'/>">
<input type="hidden" name="componentType" value="<c:out value='${componentType}'/>">
<input type="hidden" name="fieldName" value="<c:out value='${fieldName}'/>">
<input type="submit" value="edit">
</form>
<form action="<c:url value='/formFormula.do'/>" method="post">
<input type="hidden" name="method" value="delCustomFunction">
ids <input type="text" name="ids"><br>
<input type="submit" value="delete">
</form>
<p><a href="<c:url value='/formFormula.do'/>?method=customFunctionHelp">help</a></p>
</body>
</html>
