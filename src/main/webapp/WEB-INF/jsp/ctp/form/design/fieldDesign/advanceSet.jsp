<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormFieldDesignController.formulaAdvanceSet: the advanced formula of a field --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>advanced formula</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formId}"/></td></tr>
<tr><th>fieldType</th><td><c:out value="${fieldType}"/></td></tr>
<tr><th>receiverId</th><td><c:out value="${receiverId}"/></td></tr>
</table>
</body>
</html>
