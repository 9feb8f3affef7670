<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- CtpPermissionOperationController.addpermissionOperation: addpermissionOperation: a new or edited node permission operation (perOperJson for the script) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>addPermissionOperation</title>
<script type="text/javascript">
var perOperJson = ${empty perOperJson ? 'null' : perOperJson};
</script>
</head>
<body>
<h1>addPermissionOperation</h1>
<table>
<tr><td>addType</td><td><c:out value="${addType}"/></td></tr>
<tr><td>icon</td><td><c:out value="${icon}"/></td></tr>
<tr><td>color</td><td><c:out value="${color}"/></td></tr>
<tr><td>adminType</td><td><c:out value="${adminType}"/></td></tr>
<tr><td>formId</td><td><c:out value="${formId}"/></td></tr>
<tr><td>attitudeList</td><td><c:out value="${attitudeList}"/></td></tr>
<tr><td>accountId</td><td><c:out value="${accountId}"/></td></tr>
</table>
<table>
<tr><td>id</td><td><c:out value="${perOper.id}"/></td></tr>
<tr><td>label</td><td><c:out value="${perOper.label}"/></td></tr>
<tr><td>createDate</td><td><c:out value="${perOper.createDate}"/></td></tr>
<tr><td>categoryId</td><td><c:out value="${perOper.categoryId}"/></td></tr>
<tr><td>operationCode</td><td><c:out value="${perOper.operationCode}"/></td></tr>
<tr><td>wrapContent</td><td><c:out value="${perOper.wrapContent}"/></td></tr>
<tr><td>createMember</td><td><c:out value="${perOper.createMember}"/></td></tr>
<tr><td>modifyMember</td><td><c:out value="${perOper.modifyMember}"/></td></tr>
</table>
</body>
</html>
