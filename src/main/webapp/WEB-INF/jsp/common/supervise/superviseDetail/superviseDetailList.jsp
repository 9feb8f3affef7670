<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SuperviseController.listSupervise: listSupervise: the supervision list page (rows come from the supervise manager's ajax list); a supervision is deleted through deleteSupervise --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>superviseDetailList</title>
<script type="text/javascript">
var secretLevelList = ${empty secretLevelList ? 'null' : secretLevelList};
var urgentLevelList = ${empty urgentLevelList ? 'null' : urgentLevelList};
</script>
</head>
<body>
<h1>superviseDetailList</h1>
<table>
<tr><td>isShowRecord</td><td><c:out value="${isShowRecord}"/></td></tr>
<tr><td>recordType</td><td><c:out value="${recordType}"/></td></tr>
</table>
<form method="post" action="<c:url value='/supervise/supervise.do'/>">
<input type="hidden" name="method" value="deleteSupervise">
id <input type="text" name="id"><br>
app <input type="text" name="app"><br>
<input type="submit" value="deleteSupervise">
</form>
</body>
</html>
