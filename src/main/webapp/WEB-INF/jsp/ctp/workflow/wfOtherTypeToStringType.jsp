<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkFlowDesignerController.otherTypeToStringType (/workflow/designer.do): the fields of a form to compare as text in a condition --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>wfOtherTypeToStringType</title>
<script type="text/javascript">
var fieldJSON = ${empty fieldJSON ? 'null' : fieldJSON};
</script>
</head>
<body>
<table>
<tr><th>textType</th><td><c:out value="${textType}"/></td></tr>
<tr><th>appName</th><td><c:out value="${appName}"/></td></tr>
<tr><th>form</th><td><c:out value="${formBean.formName}"/></td></tr>
<tr><th>formApp</th><td><c:out value="${formApp}"/></td></tr>
<tr><th>formsonId</th><td><c:out value="${formsonId}"/></td></tr>
<tr><th>formShortName</th><td><c:out value="${formShortName}"/></td></tr>
</table>
<table id="fieldList">
<tr><th>name</th><th>display</th></tr>
<c:forEach var="item" items="${fieldList}">
<tr><td><c:out value="${item[1]}"/></td><td><c:out value="${item[0]}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
