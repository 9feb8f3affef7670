<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- signinController.index: index: the single sign-on links (rows from the sign-in manager's ajax); one is made through creatSignin, edited through modifySignin --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>signinmanage</title>
</head>
<body>
<h1>signinmanage</h1>
<a href="<c:url value='/signin.do?method=creatSignin'/>">creatSignin</a>
<form method="post" action="<c:url value='/signin.do'/>">
<input type="hidden" name="method" value="modifySignin">
ssoid <input type="text" name="ssoid"><br>
<input type="submit" value="modifySignin">
</form>
</body>
</html>
