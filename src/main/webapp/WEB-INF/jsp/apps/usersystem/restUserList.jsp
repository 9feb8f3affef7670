<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- RestUserController.index (/restUser.do): the REST users' page; the users come from restUserManager --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>restUserList</title>
</head>
<body>
<a href="<c:url value='/restUser.do?method=createUser'/>">new REST user</a>
<form action="<c:url value='/restUser.do'/>" method="get">
<input type="hidden" name="method" value="edit">
id <input type="text" name="id">
<input type="submit" value="edit">
</form>
<form action="<c:url value='/restUser.do'/>" method="get">
<input type="hidden" name="method" value="authorizeUser">
id <input type="text" name="id">
callType <input type="text" name="callType" value="1">
<input type="submit" value="authorize">
</form>
</body>
</html>
