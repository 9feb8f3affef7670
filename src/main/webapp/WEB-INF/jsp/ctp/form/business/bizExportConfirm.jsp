<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BusinessController.exportConfirm: confirms the export of a business configuration (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>export</title>
</head>
<body>
<p><a href="<c:url value='/form/business.do'/>?method=exportBiz">export</a></p>
</body>
</html>
