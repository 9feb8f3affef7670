<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormFieldDesignController.advanceCheckRuleSet: the advanced check rule of a form --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>advanced check rule</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formId}"/></td></tr>
</table>
</body>
</html>
