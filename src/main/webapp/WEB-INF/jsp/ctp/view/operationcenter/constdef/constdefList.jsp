<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ConstDefController.index: index: the constant definitions (rows from listConstDef); one is made through newConstDefPage, edited through modifyConstDefPage, deleted through deleteConstDef --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>constdefList</title>
</head>
<body>
<h1>constdefList</h1>
<form method="post" action="<c:url value='/constDef.do'/>">
<input type="hidden" name="method" value="listConstDef">
<input type="hidden" name="_search" value="true">
searchField <input type="text" name="searchField"><br>
searchString <input type="text" name="searchString"><br>
page <input type="text" name="page" value="1"><br>
rows <input type="text" name="rows" value="20"><br>
<input type="submit" value="listConstDef">
</form>
<a href="<c:url value='/constDef.do?method=newConstDefPage'/>">newConstDefPage</a>
<form method="post" action="<c:url value='/constDef.do'/>">
<input type="hidden" name="method" value="modifyConstDefPage">
id <input type="text" name="id"><br>
<input type="submit" value="modifyConstDefPage">
</form>
<form method="post" action="<c:url value='/constDef.do'/>">
<input type="hidden" name="method" value="deleteConstDef">
id <input type="text" name="id"><br>
<input type="submit" value="deleteConstDef">
</form>
</body>
</html>
