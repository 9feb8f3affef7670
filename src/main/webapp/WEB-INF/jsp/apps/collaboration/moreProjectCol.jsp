<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- CollProjectController.moreProjectCol: the collaborations of a project phase, searched by title, author or date --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>moreProjectCol</title>
</head>
<body>
<h1>moreProjectCol</h1>
<table>
<tr><td>condition</td><td><c:out value="${condition}"/></td></tr>
<tr><td>title</td><td><c:out value="${title}"/></td></tr>
<tr><td>author</td><td><c:out value="${author}"/></td></tr>
<tr><td>beginTime</td><td><c:out value="${beginTime}"/></td></tr>
<tr><td>endTime</td><td><c:out value="${endTime}"/></td></tr>
<tr><td>projectId</td><td><c:out value="${projectId}"/></td></tr>
<tr><td>phaseId</td><td><c:out value="${phaseId}"/></td></tr>
<tr><td>isManager</td><td><c:out value="${isManager}"/></td></tr>
<tr><td>morePro</td><td><c:out value="${morePro}"/></td></tr>
<tr><td>projectProcess</td><td><c:out value="${projectProcess}"/></td></tr><tr><td>managerFlag</td><td><c:out value="${managerFlag}"/></td></tr>
</table>
<table>
<tr><td>id</td><td><c:out value="${project.id}"/></td></tr>
<tr><td>projectName</td><td><c:out value="${project.projectName}"/></td></tr>
<tr><td>projectNumber</td><td><c:out value="${project.projectNumber}"/></td></tr>
<tr><td>projectTypeName</td><td><c:out value="${project.projectTypeName}"/></td></tr>
<tr><td>projectState</td><td><c:out value="${project.projectState}"/></td></tr>
<tr><td>projectProcess</td><td><c:out value="${project.projectProcess}"/></td></tr>
<tr><td>beginTime</td><td><c:out value="${project.beginTime}"/></td></tr>
<tr><td>closeTime</td><td><c:out value="${project.closeTime}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>subject</th><th>state</th><th>memberId</th><th>createDate</th><th>colSummaryState</th></tr>
<c:forEach items="${colList}" var="item">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.subject}"/></td><td><c:out value="${item.state}"/></td><td><c:out value="${item.memberId}"/></td><td><c:out value="${item.createDate}"/></td><td><c:out value="${item.colSummaryState}"/></td></tr>
</c:forEach>
</table>
<form method="post" action="<c:url value='/collaboration/collProjectController.do'/>">
<input type="hidden" name="method" value="moreProjectCol">
<input type="hidden" name="projectId" value="<c:out value='${projectId}'/>">
<input type="hidden" name="phaseId" value="<c:out value='${phaseId}'/>">
condition <select name="condition"><option value="title">title</option><option value="author">author</option><option value="newDate">newDate</option></select><br>
title <input type="text" name="title" value="<c:out value='${title}'/>"><br>
author <input type="text" name="author" value="<c:out value='${author}'/>"><br>
beginTime <input type="text" name="beginTime" value="<c:out value='${beginTime}'/>"><br>
endTime <input type="text" name="endTime" value="<c:out value='${endTime}'/>"><br>
<input type="submit" value="search">
</form>
</body>
</html>
