<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormSectionController.statisticsMain: the number of the statistics of a form section --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>section statistics</title>
</head>
<body>
<table>
<tr><th>size</th><td><c:out value="${size}"/></td></tr>
</table>
<p><a href="<c:url value='/form/formSection.do'/>?method=formStatistics&sectionId=<c:out value='${param.sectionId}'/>">statistics</a></p>
</body>
</html>
