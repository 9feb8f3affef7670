<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkFlowDesignerController.formulaExtend (/workflow/designer.do): the operators, same-type fields and enum items of a condition on a form field --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>formulaextend</title>
<script type="text/javascript">
var fieldListJSON = ${empty fieldListJSON ? 'null' : fieldListJSON};
</script>
</head>
<body>
<table>
<tr><th>formField</th><td><c:out value="${formField.name}"/> <c:out value="${formField.display}"/> <c:out value="${formField.inputType}"/></td></tr>
<tr><th>isShowRadio</th><td><c:out value="${isShowRadio}"/></td></tr>
<tr><th>isShowSameType</th><td><c:out value="${isShowSameType}"/></td></tr>
<tr><th>isShowDisignerByUser</th><td><c:out value="${isShowDisignerByUser}"/></td></tr>
<tr><th>isShowOperation</th><td><c:out value="${isShowOperation}"/></td></tr>
<tr><th>isHasOtherNotEqualOperator</th><td><c:out value="${isHasOtherNotEqualOperator}"/></td></tr>
<tr><th>isHasLevelOperator</th><td><c:out value="${isHasLevelOperator}"/></td></tr>
<tr><th>isCanSetByExtend</th><td><c:out value="${isCanSetByExtend}"/></td></tr>
<tr><th>type</th><td><c:out value="${type}"/></td></tr>
<tr><th>typeText</th><td><c:out value="${typeText}"/></td></tr>
</table>
<table id="fieldList">
<tr><th>name</th><th>display</th></tr>
<c:forEach var="item" items="${fieldList}">
<tr><td><c:out value="${item[1]}"/></td><td><c:out value="${item[0]}"/></td></tr>
</c:forEach>
</table>
<table id="enumList">
<tr><th>id</th><th>showvalue</th><th>enumvalue</th><th>sortnumber</th></tr>
<c:forEach var="item" items="${enumList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.showvalue}"/></td><td><c:out value="${item.enumvalue}"/></td><td><c:out value="${item.sortnumber}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
