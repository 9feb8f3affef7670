<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ResultController.showResult: showResult: a report's result page (filter fields as JSON for the script) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>showReport</title>
<script type="text/javascript">
var filterFields = ${empty filterFields ? 'null' : filterFields};
var appPropertiesStr = ${empty appPropertiesStr ? 'null' : appPropertiesStr};
</script>
</head>
<body>
<h1>showReport</h1>
<table>
<tr><td>simulationToken</td><td><c:out value="${simulationToken}"/></td></tr>
<tr><td>designType</td><td><c:out value="${designType}"/></td></tr>
<tr><td>schlogId</td><td><c:out value="${schlogId}"/></td></tr>
<tr><td>url</td><td><c:out value="${url}"/></td></tr>
<tr><td>csses</td><td><c:out value="${csses}"/></td></tr>
<tr><td>jses</td><td><c:out value="${jses}"/></td></tr>
<tr><td>useFilter</td><td><c:out value="${useFilter}"/></td></tr>
<tr><td>dataSourceNames</td><td><c:out value="${dataSourceNames}"/></td></tr>
<tr><td>appProperties</td><td><c:out value="${appProperties}"/></td></tr>
<tr><td>schStatsList</td><td><c:out value="${schStatsList}"/></td></tr>
<tr><td>conditionSql</td><td><c:out value="${conditionSql}"/></td></tr>
<tr><td>viewModel</td><td><c:out value="${viewModel}"/></td></tr>
<tr><td>title</td><td><c:out value="${title}"/></td></tr>
<tr><td>designId</td><td><c:out value="${designId}"/></td></tr>
</table>
</body>
</html>
