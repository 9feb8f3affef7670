<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DesignController.updateSummary: the edit of a summary report index (its fields as JSON for the script) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>updateSummary</title>
<script type="text/javascript">
var fieldMap = ${empty fieldMap ? 'null' : fieldMap};
var statsFields = ${empty statsFields ? 'null' : statsFields};
</script>
</head>
<body>
<h1>updateSummary</h1>
<table>
<tr><td>rptDesignId</td><td><c:out value="${rptDesignId}"/></td></tr>
<tr><td>rptDesignTitle</td><td><c:out value="${rptDesignTitle}"/></td></tr>
<tr><td>designType</td><td><c:out value="${designType}"/></td></tr>
<tr><td>indexTitle</td><td><c:out value="${indexTitle}"/></td></tr>
<tr><td>indexFieldInfo</td><td><c:out value="${indexFieldInfo}"/></td></tr>
<tr><td>conStyle</td><td><c:out value="${conStyle}"/></td></tr>
<tr><td>cap4Hidden</td><td><c:out value="${cap4Hidden}"/></td></tr>
<tr><td>msg</td><td><c:out value="${msg}"/></td></tr>
</table>
</body>
</html>
