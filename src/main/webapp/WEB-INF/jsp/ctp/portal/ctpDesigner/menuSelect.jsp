<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalDesignerController.menuSelect (/portal/portalDesigner.do): the menu tree to choose a portal's menus from --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>menuSelect</title>
<script type="text/javascript">
var nodes = ${empty nodes ? 'null' : nodes};
</script>
</head>
<body>
<table>
<tr><th>portalId</th><td><c:out value="${portalId}"/></td></tr>
<tr><th>canAddPortalCustomize</th><td><c:out value="${canAddPortalCustomize}"/></td></tr>
</table>
</body>
</html>
