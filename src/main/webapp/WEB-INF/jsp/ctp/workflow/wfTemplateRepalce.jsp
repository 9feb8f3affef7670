<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkFlowReplaceNodeController.index (/workFlowReplaceNode.do): replacing a member in the templates' workflows: the list head, what the user may do, the outer departments --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>wfTemplateRepalce</title>
<script type="text/javascript">
var head = ${empty head ? 'null' : head};
var outFlagMap = ${empty outFlagMap ? 'null' : outFlagMap};
</script>
</head>
<body>
<table>
<tr><th>appName</th><td><c:out value="${appName}"/></td></tr>
<tr><th>currentUser</th><td><c:out value="${currentUser.name}"/></td></tr>
<tr><th>canReplace</th><td><c:out value="${canReplace}"/></td></tr>
<tr><th>canEdit</th><td><c:out value="${canEdit}"/></td></tr>
</table>
<form action="<c:url value='/workFlowReplaceNode.do'/>" method="post">
<input type="hidden" name="method" value="toExcelDownload">
data <input type="text" name="data" value="">
searchText <input type="text" name="searchText" value="">
<input type="submit" value="toExcelDownload">
</form>
<a href="<c:url value='/workFlowReplaceNode.do?method=enabledPeople'/>">enabled people</a>
</body>
</html>
