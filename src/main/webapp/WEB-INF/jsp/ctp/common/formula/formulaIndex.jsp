<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormulaController.formulaIndex (/formula.do): the formulas (listed by formulaManager) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>formulaIndex</title>
</head>
<body>
<a href="<c:url value='/formula.do?method=formulaForm'/>">new formula</a>
</body>
</html>
