<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DataRelationController.formSelectWin: the form template chooser: the template categories (jval, escaped JSON) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>formSelectWin</title>
<script type="text/javascript">
var jval = JSON.parse("${jval}");
</script>
</head>
<body>
<h1>formSelectWin</h1>
<table>
<tr><td>capType</td><td><c:out value="${capType}"/></td></tr>
</table>
</body>
</html>
