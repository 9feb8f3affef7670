<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalDesignerController.baseLibraryIndex (/portal/portalDesigner.do): the base library: section layouts and frames --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>baseLibraryIndex</title>
</head>
<body>
<a href="<c:url value='/portal/portalDesigner.do?method=sectionLayoutLibrary'/>">section layouts</a>
<a href="<c:url value='/portal/portalDesigner.do?method=sectionFrameLibrary'/>">section frames</a>
<a href="<c:url value='/portal/portalDesigner.do?method=sectionHelpIndex'/>">help</a>
</body>
</html>
