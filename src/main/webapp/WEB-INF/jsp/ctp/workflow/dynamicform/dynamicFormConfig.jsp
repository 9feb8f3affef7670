<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WFDynamicFormController.index: index: the dynamic form settings; a form's settings open in flowDynamicFormSet --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>dynamicFormConfig</title>
</head>
<body>
<h1>dynamicFormConfig</h1>
<table>
<tr><td>isFormManager</td><td><c:out value="${isFormManager}"/></td></tr>
</table>
<form method="post" action="<c:url value='/wfDynamicForm.do'/>">
<input type="hidden" name="method" value="flowDynamicFormSet">
formDefId <input type="text" name="formDefId"><br>
cap4Flag <input type="text" name="cap4Flag"><br>
<input type="submit" value="flowDynamicFormSet">
</form>
</body>
</html>
