<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BizDashboardController.newDashboard and editDashboard: a new or an edited business dashboard, its sections and the section types to add --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>business dashboard</title>
</head>
<body>
<table>
<tr><th>type</th><td><c:out value="${type}"/></td></tr>
<tr><th>id</th><td><c:out value="${bizDashboard.id}"/></td></tr>
<tr><th>name</th><td><c:out value="${bizDashboard.name}"/></td></tr>
<tr><th>createUserName</th><td><c:out value="${createUserName}"/></td></tr>
<tr><th>scopeNames</th><td><c:out value="${scopeNames}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>sectionName</th><th>sourceType</th><th>sourceId</th><th>formId</th><th>showType</th></tr>
<c:forEach var="item" items="${sectionList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.sectionName}"/></td><td><c:out value="${item.sourceType}"/></td><td><c:out value="${item.sourceId}"/></td><td><c:out value="${item.formId}"/></td><td><c:out value="${item.showType}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>id</th><th>name</th><th>supportedSearchType</th><th>sections</th></tr>
<c:forEach var="item" items="${allSectionTypeList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.supportedSearchType}"/></td><td><a href="<c:url value='/form/bizDashboard.do'/>?method=sectionTypeIndex&type=<c:out value='${item.id}'/>">sections</a></td></tr>
</c:forEach>
</table>
<form action="<c:url value='/form/bizDashboard.do'/>" method="post">
<input type="hidden" name="method" value="saveBizDashboard">
<textarea name="_json_params" rows="4" cols="80">{"domain1":{"bizDashboardId":"<c:out value='${bizDashboard.id}'/>","bizDashBoardName":"<c:out value='${bizDashboard.name}'/>","ownerId":"<c:out value='${bizDashboard.createUser}'/>","type":"<c:out value='${type}'/>","shareScopeIds":"<c:out value='${scopeIds}'/>"},"domain2":{"sourceType":"","sourceId":"","formId":"","sectionContent":"","sectionId":""}}</textarea><br>
<input type="submit" value="save">
</form>
</body>
</html>
