<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormTriggerDesignController.fillBackDataFix: the repair of fill-back data (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>fill back data fix</title>
</head>
<body>
<p><a href="<c:url value='/form/triggerDesign.do'/>?method=fillBackDataFixFormList">forms</a></p>
</body>
</html>
