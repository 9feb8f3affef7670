<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- I18NResourceController.index: index: the resource strings (rows from listResources); one is edited through getResourceModify --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>i18nMain</title>
</head>
<body>
<h1>i18nMain</h1>
<form method="post" action="<c:url value='/i18NResource.do'/>">
<input type="hidden" name="method" value="listResources">
<input type="hidden" name="_search" value="true">
searchField <input type="text" name="searchField"><br>
searchString <input type="text" name="searchString"><br>
locale <input type="text" name="locale"><br>
levelType <input type="text" name="levelType"><br>
<input type="submit" value="listResources">
</form>
<form method="post" action="<c:url value='/i18NResource.do'/>">
<input type="hidden" name="method" value="getResourceModify">
key <input type="text" name="key"><br>
<input type="submit" value="getResourceModify">
</form>
</body>
</html>
