<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkflowManageController.index: index: the workflow management page (rows from the workflow manage manager's ajax); exported through workflowDataToExcel --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>workflowManage</title>
</head>
<body>
<h1>workflowManage</h1>
<table>
<tr><td>beginDate</td><td><c:out value="${beginDate}"/></td></tr>
<tr><td>endDate</td><td><c:out value="${endDate}"/></td></tr>
</table>
<form method="post" action="<c:url value='/workflowManage.do'/>">
<input type="hidden" name="method" value="workflowDataToExcel">
page <input type="text" name="page"><br>
size <input type="text" name="size"><br>
fileName <input type="text" name="fileName"><br>
condition <input type="text" name="condition"><br>
<input type="submit" value="workflowDataToExcel">
</form>
</body>
</html>
