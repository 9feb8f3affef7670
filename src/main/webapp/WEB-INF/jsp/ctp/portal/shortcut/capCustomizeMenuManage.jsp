<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalCustomizeMenuController.capCustomizeMenuManage (/portalCustomizeMenu.do): the customized menus of a portal: their tree, save and delete --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>capCustomizeMenuManage</title>
</head>
<body>
<form action="<c:url value='/portalCustomizeMenu.do'/>" method="post">
<input type="hidden" name="method" value="getTreeNodeByFirstMenuId">
firstMenuId <input type="text" name="firstMenuId" value="">
<input type="submit" value="getTreeNodeByFirstMenuId">
</form>
<form action="<c:url value='/portalCustomizeMenu.do'/>" method="post">
<input type="hidden" name="method" value="savePortalCustomizeMenu">
firstCustomizeMenuId <input type="text" name="firstCustomizeMenuId" value="">
portalId <input type="text" name="portalId" value="">
modulefrom <input type="text" name="modulefrom" value="">
menujsonstr <input type="text" name="menujsonstr" value="">
<input type="submit" value="savePortalCustomizeMenu">
</form>
<form action="<c:url value='/portalCustomizeMenu.do'/>" method="post">
<input type="hidden" name="method" value="deleteMenuByFirstMenuId">
firstMenuId <input type="text" name="firstMenuId" value="">
<input type="submit" value="deleteMenuByFirstMenuId">
</form>
</body>
</html>
