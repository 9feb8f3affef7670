<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ConstDefController.newConstDefPage: newConstDefPage: a new constant definition, saved through newConstDef --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>newConstDef</title>
</head>
<body>
<h1>newConstDef</h1>
<form method="post" action="<c:url value='/constDef.do'/>">
<input type="hidden" name="method" value="newConstDef">
constKey <input type="text" name="constKey"><br>
constDefine <input type="text" name="constDefine"><br>
constDescription <input type="text" name="constDescription"><br>
constType <input type="text" name="constType"><br>
<input type="submit" value="newConstDef">
</form>
</body>
</html>
