<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- PortalDesignerController.sectionHelpIndex (/portal/portalDesigner.do): the sections' help --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>sectionHelpIndex</title>
</head>
<body>
</body>
</html>
