<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- FormulaController.formulaForm (/formula.do): a formula's form (saved through formulaManager) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>formulaForm</title>
</head>
<body>
</body>
</html>
