<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DataRelationController.formShowColSetWin: the chooser of the form columns shown (jval, escaped JSON) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>formShowColSetWin</title>
<script type="text/javascript">
var jval = JSON.parse("${jval}");
</script>
</head>
<body>
<h1>formShowColSetWin</h1>
</body>
</html>
