<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ProcessAssetsController.processAssetsSection: the process assets portal section (sectionVos, escaped JSON) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>processAssetsSection</title>
<script type="text/javascript">
var sectionVos = JSON.parse("${sectionVos}");
</script>
</head>
<body>
<h1>processAssetsSection</h1>
<table>
<tr><td>colunms</td><td><c:out value="${colunms}"/></td></tr>
</table>
</body>
</html>
