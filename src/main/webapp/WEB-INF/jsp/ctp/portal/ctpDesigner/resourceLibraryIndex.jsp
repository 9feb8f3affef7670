<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalDesignerController.resourceLibraryIndex (/portal/portalDesigner.do): the resource library: pictures and icons --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>resourceLibraryIndex</title>
</head>
<body>
<a href="<c:url value='/portal/portalDesigner.do?method=pictureLibrary'/>">pictures</a>
<a href="<c:url value='/portal/portalDesigner.do?method=iconLibrary'/>">icons</a>
</body>
</html>
