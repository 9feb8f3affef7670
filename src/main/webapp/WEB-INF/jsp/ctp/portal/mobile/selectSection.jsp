<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- MobilePortalController.selectMobileSection (/mobilePortal.do): the sections to add to a mobile space --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>selectSection</title>
</head>
<body>
</body>
</html>
