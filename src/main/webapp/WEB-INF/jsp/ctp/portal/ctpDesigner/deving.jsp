<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- PortalDesignerController.deving (/portal/portalDesigner.do): a page still in development --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>deving</title>
</head>
<body>
</body>
</html>
