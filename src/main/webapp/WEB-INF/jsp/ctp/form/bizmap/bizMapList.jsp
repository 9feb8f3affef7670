<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BizMapController.listBizMap: the business maps of a business configuration --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>business maps</title>
</head>
<body>
<table>
<tr><th>bizConfigId</th><td><c:out value="${bizConfigId}"/></td></tr>
</table>
<p><a href="<c:url value='/form/bizMap.do'/>?method=createBizMap&bizConfigId=<c:out value='${bizConfigId}'/>">new business map</a></p>
<form action="<c:url value='/form/bizMap.do'/>" method="post">
<input type="hidden" name="method" value="viewBizMap">
mapId <input type="text" name="mapId"><br>
<input type="submit" value="view">
</form>
</body>
</html>
