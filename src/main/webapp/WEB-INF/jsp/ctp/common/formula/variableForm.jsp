<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- FormulaController.variableForm (/formula.do): a constant's form (saved through formulaManager) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>variableForm</title>
</head>
<body>
</body>
</html>
