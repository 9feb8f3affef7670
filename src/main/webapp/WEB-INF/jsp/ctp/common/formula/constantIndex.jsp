<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormulaController.constantIndex (/formula.do): the constants (listed by formulaManager) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>constantIndex</title>
</head>
<body>
<a href="<c:url value='/formula.do?method=variableForm'/>">new constant</a>
</body>
</html>
