<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- LightFormController.formDataList: the data list of a light form, its authorities and query conditions --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>light form data</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formId}"/></td></tr>
<tr><th>formName</th><td><c:out value="${formName}"/></td></tr>
<tr><th>formTemplateId</th><td><c:out value="${formTemplateId}"/></td></tr>
<tr><th>rightId</th><td><c:out value="${rightId}"/></td></tr>
<tr><th>moduleType</th><td><c:out value="${moduleType}"/></td></tr>
<tr><th>newFormAuth</th><td><c:out value="${newFormAuth}"/></td></tr>
<tr><th>editAuth</th><td><c:out value="${editAuth}"/></td></tr>
</table>
<table>
<tr><th>name</th><th>value</th><th>display</th></tr>
<c:forEach var="item" items="${authList}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.value}"/></td><td><c:out value="${item.display}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>.</th></tr>
<c:forEach var="item" items="${conditionList}">
<tr><td><c:out value="${item}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>.</th></tr>
<c:forEach var="item" items="${yearLst}">
<tr><td><c:out value="${item}"/></td></tr>
</c:forEach>
</table>
<form action="<c:url value='/lightForm.do'/>" method="post">
<input type="hidden" name="method" value="formDataDetail">
moduleId <input type="text" name="moduleId"><br>
<input type="hidden" name="moduleType" value="<c:out value='${moduleType}'/>">
<input type="hidden" name="rightId" value="<c:out value='${rightId}'/>">
<input type="submit" value="open datum">
</form>
</body>
</html>
