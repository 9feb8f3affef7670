<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormulaController.index (/formula.do): the formula management page --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>index</title>
</head>
<body>
<a href="<c:url value='/formula.do?method=formulaIndex'/>">formulas</a>
<a href="<c:url value='/formula.do?method=constantIndex'/>">constants</a>
</body>
</html>
