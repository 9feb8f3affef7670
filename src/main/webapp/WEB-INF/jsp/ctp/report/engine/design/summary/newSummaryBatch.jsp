<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DesignController.newSummaryBatch: new summary reports in a batch (the candidate forms and design types as JSON for the script) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>newSummaryBatch</title>
<script type="text/javascript">
var result = ${empty result ? 'null' : result};
var designTypes = ${empty designTypes ? 'null' : designTypes};
</script>
</head>
<body>
<h1>newSummaryBatch</h1>
</body>
</html>
