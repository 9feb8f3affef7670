<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- PerformanceConfigController.index (/performanceConfig.do): the performance items, plans and switch, for the page's script --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>performanceSetting</title>
<script type="text/javascript">
var allPerformanceListJson = ${empty allPerformanceListJson ? 'null' : allPerformanceListJson};
var allPlans = ${empty allPlans ? 'null' : allPlans};
var performanceSwitch = ${empty performanceSwitch ? 'null' : performanceSwitch};
</script>
</head>
<body>
</body>
</html>
