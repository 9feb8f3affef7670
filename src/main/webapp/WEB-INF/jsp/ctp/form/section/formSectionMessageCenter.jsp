<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormSectionController.messageCenter: a form section with its flow, query and statistics tabs --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>form section</title>
</head>
<body>
<table>
<tr><th>id</th><td><c:out value="${section.id}"/></td></tr>
<tr><th>sectionName</th><td><c:out value="${section.sectionName}"/></td></tr>
<tr><th>isCreater</th><td><c:out value="${isCreater}"/></td></tr>
<tr><th>isPublish</th><td><c:out value="${isPublish}"/></td></tr>
<tr><th>index</th><td><c:out value="${index}"/></td></tr>
</table>
<p><a href="<c:url value='/form/formSection.do'/>?method=formFlow&sectionId=<c:out value='${section.id}'/>">flows</a></p>
<p><a href="<c:url value='/form/formSection.do'/>?method=queryMain&sectionId=<c:out value='${section.id}'/>">queries</a></p>
<p><a href="<c:url value='/form/formSection.do'/>?method=statisticsMain&sectionId=<c:out value='${section.id}'/>">statistics</a></p>
<p><a href="<c:url value='/form/formSection.do'/>?method=changeConfig&sectionId=<c:out value='${section.id}'/>">columns</a></p>
</body>
</html>
