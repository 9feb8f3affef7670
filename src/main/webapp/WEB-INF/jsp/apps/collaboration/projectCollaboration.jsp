<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- CollProjectManagerImpl.getProjectCollaboration: getProjectCollaboration (called by CollProjectController.initProjectCollaboration): the project section's collaborations --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>projectCollaboration</title>
</head>
<body>
<h1>projectCollaboration</h1>
<table>
<tr><td>sectionEntityId</td><td><c:out value="${sectionEntityId}"/></td></tr>
<tr><td>width</td><td><c:out value="${width}"/></td></tr>
<tr><td>columnsStyle</td><td><c:out value="${columnsStyle}"/></td></tr>
<tr><td>columnsCount</td><td><c:out value="${columnsCount}"/></td></tr>
<tr><td>columnProperty</td><td><c:out value="${columnProperty}"/></td></tr>
<tr><td>projectId</td><td><c:out value="${projectId}"/></td></tr>
<tr><td>sfyData</td><td><c:out value="${sfyData}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>subject</th><th>state</th><th>createDate</th><th>senderId</th><th>stateStr</th></tr>
<c:forEach items="${leftAffairList}" var="item">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.subject}"/></td><td><c:out value="${item.state}"/></td><td><c:out value="${item.createDate}"/></td><td><c:out value="${item.senderId}"/></td><td><c:out value="${item.stateStr}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
