<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- MobilePortalController.toMobileSectionDialog (/mobilePortal.do): the section dialog of a mobile space --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>SelectSection4Mobile</title>
</head>
<body>
</body>
</html>
