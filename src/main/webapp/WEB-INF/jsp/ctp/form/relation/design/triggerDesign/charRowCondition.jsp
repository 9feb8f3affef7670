<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormRelationViewController.showRowConditionDetail: the row condition of a trigger action --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>row condition</title>
</head>
<body>
<table>
<tr><th>actionType</th><td><c:out value="${actionType}"/></td></tr>
<tr><th>rowCondition</th><td><c:out value="${rowCondition}"/></td></tr>
</table>
</body>
</html>
