<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormRelationViewController.setRelationForm: the form relation between a source and a target form, its fields and condition --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>form relation</title>
<script type="text/javascript">
var formulaJson = ${empty formulaJson ? 'null' : formulaJson};
</script>
</head>
<body>
<table>
<tr><th>srcFormId</th><td><c:out value="${srcFormId}"/></td></tr>
<tr><th>tarFormId</th><td><c:out value="${tarFormId}"/></td></tr>
<tr><th>formName</th><td><c:out value="${formBean.formName}"/></td></tr>
<tr><th>fieldName</th><td><c:out value="${fromField.name}"/></td></tr>
<tr><th>fieldDisplay</th><td><c:out value="${fromField.display}"/></td></tr>
<tr><th>relFormName</th><td><c:out value="${relForm.formName}"/></td></tr>
<tr><th>isCanChange</th><td><c:out value="${isCanChange}"/></td></tr>
<tr><th>refInputAttr</th><td><c:out value="${refInputAttr}"/></td></tr>
<tr><th>fromRelationAttr</th><td><c:out value="${fromRelationAttr}"/></td></tr>
<tr><th>formulaStr</th><td><c:out value="${formulaStr}"/></td></tr>
</table>
<table>
<c:forEach var="e" items="${ffrtable}">
<tr><th><c:out value="${e.key}"/></th><td><c:out value="${e.value}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>.</th></tr>
<c:forEach var="item" items="${toRelationAttr}">
<tr><td><c:out value="${item}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
