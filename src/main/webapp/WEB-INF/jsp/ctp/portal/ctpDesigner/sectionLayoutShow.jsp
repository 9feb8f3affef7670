<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- PortalDesignerController.sectionLayoutShow (/portal/portalDesigner.do): the section layout of a decoration --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>sectionLayoutShow</title>
</head>
<body>
<div id="sectionLayout">${html}</div>
</body>
</html>
