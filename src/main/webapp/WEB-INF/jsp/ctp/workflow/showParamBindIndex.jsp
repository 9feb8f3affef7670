<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- CustomFunctionController.showParamBindIndex (/customFunction.do): the variables a parameter may be bound to: form fields or system variables --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>showParamBindIndex</title>
</head>
<body>
<table>
<tr><th>appName</th><td><c:out value="${appName}"/></td></tr>
<tr><th>formAppId</th><td><c:out value="${formAppId}"/></td></tr>
<tr><th>fieldType</th><td><c:out value="${fieldType}"/></td></tr>
<tr><th>externalType</th><td><c:out value="${externalType}"/></td></tr>
<tr><th>tableType</th><td><c:out value="${tableType}"/></td></tr>
<tr><th>showSystemVariables</th><td><c:out value="${showSystemVariables}"/></td></tr>
<tr><th>showFormVariables</th><td><c:out value="${showFormVariables}"/></td></tr>
</table>
<form action="<c:url value='/customFunction.do'/>" method="post">
<input type="hidden" name="method" value="showFormFileds">
appName <input type="text" name="appName" value="<c:out value='${appName}'/>">
formAppId <input type="text" name="formAppId" value="<c:out value='${formAppId}'/>">
fieldType <input type="text" name="fieldType" value="<c:out value='${fieldType}'/>">
externalType <input type="text" name="externalType" value="<c:out value='${externalType}'/>">
tableType <input type="text" name="tableType" value="<c:out value='${tableType}'/>">
<input type="submit" value="showFormFileds">
</form>
<form action="<c:url value='/customFunction.do'/>" method="post">
<input type="hidden" name="method" value="showSystemVariables">
appName <input type="text" name="appName" value="<c:out value='${appName}'/>">
formAppId <input type="text" name="formAppId" value="<c:out value='${formAppId}'/>">
fieldType <input type="text" name="fieldType" value="<c:out value='${fieldType}'/>">
<input type="submit" value="showSystemVariables">
</form>
</body>
</html>
