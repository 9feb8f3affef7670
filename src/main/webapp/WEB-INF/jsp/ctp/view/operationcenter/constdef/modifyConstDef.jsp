<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ConstDefController.modifyConstDefPage: modifyConstDefPage: a constant definition (ffmyfrm), saved through modifyConstDef --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>modifyConstDef</title>
</head>
<body>
<h1>modifyConstDef</h1>
<table>
<tr><td>constType</td><td><c:out value="${constType}"/></td></tr>
</table>
<form method="post" action="<c:url value='/constDef.do'/>">
<input type="hidden" name="method" value="modifyConstDef">
<input type="hidden" name="id" value="<c:out value='${ffmyfrm.constId}'/>">
constKey <input type="text" name="constKey" value="<c:out value='${ffmyfrm.constKey}'/>"><br>
constDefine <input type="text" name="constDefine" value="<c:out value='${ffmyfrm.constDefine}'/>"><br>
constDescription <input type="text" name="constDescription" value="<c:out value='${ffmyfrm.constDescription}'/>"><br>
constType <input type="text" name="constType" value="<c:out value='${ffmyfrm.constType}'/>"><br>
<input type="submit" value="modifyConstDef">
</form>
</body>
</html>
