<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ResultController.statsPenetrate: statsPenetrate: the records behind a statistics cell (head, filter and shown fields as JSON for the script) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>statsPenetrate2</title>
<script type="text/javascript">
var headFieldMaps = ${empty headFieldMaps ? 'null' : headFieldMaps};
var filterFieldMaps = ${empty filterFieldMaps ? 'null' : filterFieldMaps};
var showFields = ${empty showFields ? 'null' : showFields};
var appPropertiesStr = ${empty appPropertiesStr ? 'null' : appPropertiesStr};
</script>
</head>
<body>
<h1>statsPenetrate2</h1>
<table>
<tr><td>designId</td><td><c:out value="${designId}"/></td></tr>
<tr><td>statsField</td><td><c:out value="${statsField}"/></td></tr>
</table>
</body>
</html>
