<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkFlowDesignerController.showWorkflowEdocBranchSettingPage (/workflow/designer.do): the elements of a document form that a branch condition may test --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>workflowEdocBranchSetting</title>
<script type="text/javascript">
var fieldJSON = ${empty fieldJSON ? 'null' : fieldJSON};
</script>
</head>
<body>
<table>
<tr><th>appName</th><td><c:out value="${appName}"/></td></tr>
</table>
<table id="fieldList">
<tr><th>name</th><th>display</th><th>inputType</th><th>fieldType</th></tr>
<c:forEach var="item" items="${fieldList}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td><td><c:out value="${item.inputType}"/></td><td><c:out value="${item.fieldType}"/></td></tr>
</c:forEach>
</table>
<form action="<c:url value='/workflow/designer.do'/>" method="post">
<input type="hidden" name="method" value="showWorkflowEdocBranchEnumPage">
enumId <input type="text" name="enumId" value="">
<input type="submit" value="showWorkflowEdocBranchEnumPage">
</form>
</body>
</html>
