<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormTriggerDesignController.setFillBackForm: the form a trigger fills back and its relation --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>fill back form</title>
</head>
<body>
<table>
<tr><th>isCanChange</th><td><c:out value="${isCanChange}"/></td></tr>
<tr><th>formName</th><td><c:out value="${formBean.formName}"/></td></tr>
<tr><th>relFormId</th><td><c:out value="${relForm.id}"/></td></tr>
<tr><th>relFormName</th><td><c:out value="${relForm.formName}"/></td></tr>
</table>
<table>
<c:forEach var="e" items="${ffrtable}">
<tr><th><c:out value="${e.key}"/></th><td><c:out value="${e.value}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
