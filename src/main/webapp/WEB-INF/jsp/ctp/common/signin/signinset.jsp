<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- signinController.creatSignin/modifySignin: a new (creatSignin) or edited (modifySignin, ffmyfrm) single sign-on link; saved through insertSignin --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>signinset</title>
</head>
<body>
<h1>signinset</h1>
<form method="post" action="<c:url value='/signin.do'/>">
<input type="hidden" name="method" value="insertSignin">
name <input type="text" name="name" value="<c:out value='${ffmyfrm.name_signin}'/>"><br>
url <input type="text" name="url" value="<c:out value='${ffmyfrm.urlcheck_signin}'/>"><br>
loginpar <input type="text" name="loginpar" value="<c:out value='${ffmyfrm.param_signin}'/>"><br>
targetUrl <input type="text" name="targetUrl" value="<c:out value='${ffmyfrm.targetUrl_signin}'/>"><br>
sort <input type="text" name="sort" value="<c:out value='${ffmyfrm.sort}'/>"><br>
<input type="submit" value="insertSignin">
</form>
</body>
</html>
