<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- FormulaController.callFormula (/formula.do): the usable formulas by id, for the caller's script --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>callFormula</title>
<script type="text/javascript">
var formulas = ${empty formulas ? 'null' : formulas};
</script>
</head>
<body>
</body>
</html>
