<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ReportChartController.showChart: one chart (title, series, index names and data as JSON) at the asked width and height --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>showChart</title>
<script type="text/javascript">
var chart = ${empty chart ? 'null' : chart};
var fromReport = ${fromReport ? 'true' : 'false'};
</script>
</head>
<body>
<h1>showChart</h1>
<table id="chart" style="width:<c:out value='${width}'/>;height:<c:out value='${height}'/>">
<tr><td>width</td><td><c:out value="${width}"/></td></tr>
<tr><td>height</td><td><c:out value="${height}"/></td></tr>
<tr><td>chart</td><td><c:out value="${chart}"/></td></tr>
</table>
</body>
</html>
