<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormQueryResultController.queryStatisticsTab: one query or statistics of a form datum --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>related query</title>
<script type="text/javascript">
var maps = ${empty maps ? 'null' : maps};
</script>
</head>
<body>
<table>
<tr><th>id</th><td><c:out value="${id}"/></td></tr>
<tr><th>type</th><td><c:out value="${type}"/></td></tr>
<tr><th>formMasterId</th><td><c:out value="${formMasterId}"/></td></tr>
<tr><th>rightStr</th><td><c:out value="${rightStr}"/></td></tr>
<tr><th>queryName</th><td><c:out value="${queryBean.name}"/></td></tr>
</table>
</body>
</html>
