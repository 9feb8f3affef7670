<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WeatherController.weather (/weather.do): the weather of the portlet's city --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>weatherSection</title>
</head>
<body>
<table>
<tr><th>spaceId</th><td><c:out value="${spaceId}"/></td></tr>
<tr><th>x</th><td><c:out value="${x}"/></td></tr>
<tr><th>y</th><td><c:out value="${y}"/></td></tr>
<tr><th>cityName</th><td><c:out value="${weather.cityName}"/></td></tr>
<tr><th>weather</th><td><c:out value="${weather.weather}"/></td></tr>
<tr><th>temperature</th><td><c:out value="${weather.temperature}"/></td></tr>
<tr><th>weatherIcon</th><td><c:out value="${weather.weatherIcon}"/></td></tr>
<tr><th>city</th><td><c:out value="${city}"/></td></tr>
<tr><th>prov</th><td><c:out value="${prov}"/></td></tr>
<tr><th>ordinal</th><td><c:out value="${ordinal}"/></td></tr>
<tr><th>fragmentId</th><td><c:out value="${fragmentId}"/></td></tr>
<tr><th>sectionId</th><td><c:out value="${sectionId}"/></td></tr>
</table>
<c:url var="changeCityUrl" value="/weather.do"><c:param name="method" value="changeCity"/><c:param name="sectionId" value="${sectionId}"/><c:param name="fragmentId" value="${fragmentId}"/><c:param name="ordinal" value="${ordinal}"/><c:param name="x" value="${x}"/><c:param name="y" value="${y}"/><c:param name="spaceId" value="${spaceId}"/></c:url>
<a href="<c:out value='${changeCityUrl}'/>">change city</a>
</body>
</html>
