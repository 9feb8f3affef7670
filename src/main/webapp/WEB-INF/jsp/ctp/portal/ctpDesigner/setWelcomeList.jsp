<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- PortalDesignerController.setWelcomeList (/portal/portalDesigner.do): the welcome list of a mobile theme --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>setWelcomeList</title>
</head>
<body>
</body>
</html>
