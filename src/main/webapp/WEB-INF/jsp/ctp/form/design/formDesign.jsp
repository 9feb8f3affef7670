<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormDesignController.index and design: the form being edited and the design modules to go through --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>form design</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formBean.id}"/></td></tr>
<tr><th>formName</th><td><c:out value="${formBean.formName}"/></td></tr>
<tr><th>formType</th><td><c:out value="${formBean.formType}"/></td></tr>
<tr><th>isGovDocForm</th><td><c:out value="${isGovDocForm}"/></td></tr>
<tr><th>tableFlag</th><td><c:out value="${tableFlag}"/></td></tr>
<tr><th>canCreate</th><td><c:out value="${canCreate}"/></td></tr>
<tr><th>subTableSize</th><td><c:out value="${subTableSize}"/></td></tr>
<tr><th>isAdvanced</th><td><c:out value="${isAdvanced}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>moduleName</th><th>url</th></tr>
<c:forEach var="item" items="${managers}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.moduleName}"/></td><td><c:out value="${item.url}"/></td></tr>
</c:forEach>
</table>
<form action="<c:url value='/form/formDesign.do'/>" method="post">
<input type="hidden" name="method" value="save4design">
state <input type="text" name="state"><br>
<input type="submit" value="save">
</form>
</body>
</html>
