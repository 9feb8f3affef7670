<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormFormulaController.formulaFunctionDesign: a new or an edited custom function and its return type --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>custom function</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formId}"/></td></tr>
<tr><th>formulaType</th><td><c:out value="${formulaType}"/></td></tr>
<tr><th>returnTypeDisplay</th><td><c:out value="${returnTypeDisplay}"/></td></tr>
<tr><th>needTable</th><td><c:out value="${needTable}"/></td></tr>
<tr><th>pageType</th><td><c:out value="${pageType}"/></td></tr>
<tr><th>fieldName</th><td><c:out value="${fieldName}"/></td></tr>
</table>
<form action="<c:url value='/formFormula.do'/>" method="post">
<input type="hidden" name="method" value="saveOrUpdateCustomFunction">
<textarea name="_json_params" rows="4" cols="80">{"id":"<c:out value='${ffcustomArea.id}'/>","functionName":"<c:out value='${ffcustomArea.functionName}'/>","codeText":"<c:out value='${ffcustomArea.codeText}'/>","functionParam":"<c:out value='${ffcustomArea.functionParam}'/>","selectParam":"<c:out value='${ffcustomArea.selectParam}'/>","returnType":"<c:out value='${formulaType}'/>"}</textarea><br>
<input type="submit" value="save">
</form>
</body>
</html>
