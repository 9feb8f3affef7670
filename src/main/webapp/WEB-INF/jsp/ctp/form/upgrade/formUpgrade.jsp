<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormUpgradeController.toUpgrade: the upgrade state; starts the upgrade, changes a column type, refreshes a form's cache --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>form upgrade</title>
</head>
<body>
<table>
<tr><th>upgraded</th><td><c:out value="${viewUpgrade}"/></td></tr>
<tr><th>upgrading</th><td><c:out value="${viewUpgradeing}"/></td></tr>
</table>
<form action="<c:url value='/formUpgrade.do'/>" method="post">
<input type="hidden" name="method" value="viewUpgrade">
<input type="submit" value="upgrade">
</form>
<form action="<c:url value='/formUpgrade.do'/>" method="post">
<input type="hidden" name="method" value="upgradeColumType">
dbType <input type="text" name="dbType"><br>
formName <input type="text" name="formName"><br>
cloumName <input type="text" name="cloumName"><br>
cloumType <input type="text" name="cloumType"><br>
<input type="submit" value="change column type">
</form>
<form action="<c:url value='/formUpgrade.do'/>" method="post">
<input type="hidden" name="method" value="updateFormCatch">
formName <input type="text" name="formName"><br>
<input type="submit" value="update form cache">
</form>
<p><a href="<c:url value='/formUpgrade.do'/>?method=condition">check operation ranges</a></p>
</body>
</html>
