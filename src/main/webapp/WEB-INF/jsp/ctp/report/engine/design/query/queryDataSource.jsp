<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DesignController.queryDataSource: the data source choice of a query report (the tables as JSON for the script) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>queryDataSource</title>
<script type="text/javascript">
var tables = ${empty tables ? 'null' : tables};
</script>
</head>
<body>
<h1>queryDataSource</h1>
<table>
<tr><td>sourceTypes</td><td><c:out value="${sourceTypes}"/></td></tr>
</table>
</body>
</html>
