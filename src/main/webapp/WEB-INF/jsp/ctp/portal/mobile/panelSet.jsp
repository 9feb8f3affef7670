<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- MobilePortalController.panelSet (/mobilePortal.do): the mobile panel settings of the login unit --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>panelSet</title>
</head>
<body>
<table>
<tr><th>accountId</th><td><c:out value="${accountId}"/></td></tr>
</table>
</body>
</html>
