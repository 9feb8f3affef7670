<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkFlowDesignerController.formulaExtendMulti (/workflow/designer.do): the same-type fields of a multi-value condition on a form field --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>formulaextend_multi</title>
<script type="text/javascript">
var fieldListJSON = ${empty fieldListJSON ? 'null' : fieldListJSON};
</script>
</head>
<body>
<table>
<tr><th>formField</th><td><c:out value="${formField.name}"/> <c:out value="${formField.display}"/> <c:out value="${formField.inputType}"/></td></tr>
<tr><th>type</th><td><c:out value="${type}"/></td></tr>
<tr><th>typeText</th><td><c:out value="${typeText}"/></td></tr>
<tr><th>fieldName</th><td><c:out value="${fieldName}"/></td></tr>
<tr><th>isCanSetByExtend</th><td><c:out value="${isCanSetByExtend}"/></td></tr>
</table>
<table id="fieldList">
<tr><th>name</th><th>display</th></tr>
<c:forEach var="item" items="${fieldList}">
<tr><td><c:out value="${item[1]}"/></td><td><c:out value="${item[0]}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
