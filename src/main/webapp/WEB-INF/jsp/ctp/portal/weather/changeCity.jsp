<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WeatherController.changeCity (/weather.do): the provinces to choose the portlet's city from --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>changeCity</title>
</head>
<body>
<table>
<tr><th>spaceId</th><td><c:out value="${spaceId}"/></td></tr>
<tr><th>x</th><td><c:out value="${x}"/></td></tr>
<tr><th>y</th><td><c:out value="${y}"/></td></tr>
<tr><th>city</th><td><c:out value="${city}"/></td></tr>
<tr><th>prov</th><td><c:out value="${prov}"/></td></tr>
<tr><th>ordinal</th><td><c:out value="${ordinal}"/></td></tr>
<tr><th>fragmentId</th><td><c:out value="${fragmentId}"/></td></tr>
<tr><th>sectionId</th><td><c:out value="${sectionId}"/></td></tr>
</table>
<table id="provs">
<c:forEach var="p" items="${provs}">
<tr><td><c:out value="${p.key}"/></td><td><c:out value="${p.value}"/></td></tr>
</c:forEach>
</table>
<form action="<c:url value='/weather.do'/>" method="post">
<input type="hidden" name="method" value="updateProperty">
entityId <input type="text" name="entityId" value="<c:out value='${fragmentId}'/>">
prov <input type="text" name="prov" value="<c:out value='${prov}'/>">
city <input type="text" name="city" value="<c:out value='${city}'/>">
spaceId <input type="text" name="spaceId" value="<c:out value='${spaceId}'/>">
x <input type="text" name="x" value="<c:out value='${x}'/>">
y <input type="text" name="y" value="<c:out value='${y}'/>">
<input type="submit" value="updateProperty">
</form>
</body>
</html>
