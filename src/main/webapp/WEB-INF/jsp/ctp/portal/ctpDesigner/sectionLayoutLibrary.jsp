<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalDesignerController.sectionLayoutLibrary (/portal/portalDesigner.do): the section layout library --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>sectionLayoutLibrary</title>
</head>
<body>
<form action="<c:url value='/portal/portalDesigner.do'/>" method="get">
<input type="hidden" name="method" value="sectionLayoutDesigner">
layoutId <input type="text" name="layoutId">
<input type="submit" value="sectionLayoutDesigner">
</form>
</body>
</html>
