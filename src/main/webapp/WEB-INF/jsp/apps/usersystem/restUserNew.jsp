<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- RestUserController.createUser/edit (/restUser.do): a new REST user, or the one of ffmyfrm being edited --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>restUserNew</title>
</head>
<body>
<form id="ffmyfrm" method="post">
<input type="hidden" name="id" value="<c:out value='${ffmyfrm.id}'/>">
<input type="hidden" name="callType" value="<c:out value='${ffmyfrm.callType}'/>">
<table>
<tr><th>userName</th><td><input type="text" name="userName" value="<c:out value='${ffmyfrm.userName}'/>"></td></tr>
<tr><th>loginName</th><td><input type="text" name="loginName" value="<c:out value='${ffmyfrm.loginName}'/>"></td></tr>
<tr><th>userOrder</th><td><input type="text" name="userOrder" value="<c:out value='${ffmyfrm.userOrder}'/>"></td></tr>
<tr><th>enable</th><td><input type="text" name="enable" value="<c:out value='${ffmyfrm.enable}'/>"></td></tr>
<tr><th>type</th><td><input type="text" name="type" value="<c:out value='${ffmyfrm.type}'/>"></td></tr>
<tr><th>loginIp</th><td><input type="text" name="loginIp" value="<c:out value='${ffmyfrm.loginIp}'/>"></td></tr>
<tr><th>validationip</th><td><input type="text" name="validationip" value="<c:out value='${ffmyfrm.validationip}'/>"></td></tr>
<tr><th>resourceAuthority</th><td><input type="text" name="resourceAuthority" value="<c:out value='${ffmyfrm.resourceAuthority}'/>"></td></tr>
<tr><th>createTime</th><td><c:out value="${ffmyfrm.createTime}"/></td></tr>
</table>
</form>
<a href="<c:url value='/restUser.do'/>">REST users</a>
</body>
</html>
