<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WFDynamicFormController.flowDynamicFormSet: the dynamic form settings of a form (its fill-back options); saved through saveDynamicFormMatchData (the JSON domain flowFormDataId) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>flowDynamicFormSet</title>
</head>
<body>
<h1>flowDynamicFormSet</h1>
<table>
<tr><td>formDefId</td><td><c:out value="${formDefId}"/></td></tr>
</table>
<table>
<tr><th>dFid</th><th>dFname</th><th>optionValue</th><th>optionDisplay</th><th>operStr</th><th>curFormValue</th><th>curFormDisplay</th><th>rowOperStr</th></tr>
<c:forEach items="${fv}" var="item">
<c:forEach items="${item.dFcurOption}" var="o">
<tr><td><c:out value="${item.dFid}"/></td><td><c:out value="${item.dFname}"/></td><td><c:out value="${o.optionValue}"/></td><td><c:out value="${o.optionDisplay}"/></td><td><c:out value="${o.operStr}"/></td><td><c:out value="${o.curFormValue}"/></td><td><c:out value="${o.curFormDisplay}"/></td><td><c:out value="${o.rowOperStr}"/></td></tr>
</c:forEach>
</c:forEach>
</table>
<form method="post" action="<c:url value='/wfDynamicForm.do'/>">
<input type="hidden" name="method" value="saveDynamicFormMatchData">
<input type="submit" value="saveDynamicFormMatchData">
</form>
</body>
</html>
