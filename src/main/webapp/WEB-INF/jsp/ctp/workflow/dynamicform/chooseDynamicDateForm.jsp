<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WFDynamicFormController.chooseDynamicDateForm: the chooser of a dynamic form's data (dynamicIds); the match is saved through saveDynamicFormMatchData (the JSON domain flowFormDataId) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>chooseDynamicDateForm</title>
</head>
<body>
<h1>chooseDynamicDateForm</h1>
<table>
<tr><td>dynamicIds</td><td><c:out value="${dynamicIds}"/></td></tr>
</table>
<form method="post" action="<c:url value='/wfDynamicForm.do'/>">
<input type="hidden" name="method" value="saveDynamicFormMatchData">
<input type="submit" value="saveDynamicFormMatchData">
</form>
</body>
</html>
