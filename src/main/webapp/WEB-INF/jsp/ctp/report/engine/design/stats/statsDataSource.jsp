<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DesignController.statsDataSource: the data source choice of a statistics report (the tables by id, and as JSON for the script) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>statsDataSource</title>
<script type="text/javascript">
var tables = ${empty tables ? 'null' : tables};
</script>
</head>
<body>
<h1>statsDataSource</h1>
<table>
<tr><td>sourceTypes</td><td><c:out value="${sourceTypes}"/></td></tr>
</table>
<table>
<c:forEach items="${map}" var="entry">
<tr><td><c:out value="${entry.key}"/></td><td><c:out value="${entry.value}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
