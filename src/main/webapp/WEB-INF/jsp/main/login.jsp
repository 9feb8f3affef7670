<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- MainController.index / login: the login form (a refused login shows the LoginResult status) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>login</title>
</head>
<body>
<c:if test="${not empty loginResult}"><p id="loginResult">login.result <c:out value="${loginResult}"/></p></c:if>
<form id="loginForm" method="post" action="<c:out value='${pageContext.request.contextPath}'/>/main.do?method=login">
<input type="text" id="login_username" name="login_username" value="<c:out value='${login_username}'/>">
<input type="password" id="login_password" name="login_password">
<input type="submit" value="login">
</form>
</body>
</html>
