<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalDesignerController.layoutShow (/portal/portalDesigner.do): the page layout of a template --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>layoutShow</title>
</head>
<body>
<table>
<tr><th>jsPath</th><td><c:out value="${jsPath}"/></td></tr>
<tr><th>cssPath</th><td><c:out value="${cssPath}"/></td></tr>
</table>
<div id="pageLayout">${pageLayoutHtmlContent}</div>
</body>
</html>
