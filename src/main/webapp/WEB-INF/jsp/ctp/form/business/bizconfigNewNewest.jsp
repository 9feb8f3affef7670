<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BusinessController.newBusiness and editBusiness: a new or an edited business configuration, its menus and the source types to add them from --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>business configuration</title>
<script type="text/javascript">
var mobileConfig = ${empty mobileConfig ? 'null' : mobileConfig};
</script>
</head>
<body>
<table>
<tr><th>id</th><td><c:out value="${bizConfig.id}"/></td></tr>
<tr><th>name</th><td><c:out value="${bizConfig.name}"/></td></tr>
<tr><th>createUserName</th><td><c:out value="${createUserName}"/></td></tr>
<tr><th>scopeNames</th><td><c:out value="${scopeNames}"/></td></tr>
<tr><th>hasMobileSet</th><td><c:out value="${hasMobileSet}"/></td></tr>
</table>
<table>
<tr><th>menuId</th><th>name</th><th>sourceType</th><th>sourceId</th><th>formAppmainId</th><th>flowMenuType</th></tr>
<c:forEach var="item" items="${bizConfig.items}">
<tr><td><c:out value="${item.menuId}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.sourceType}"/></td><td><c:out value="${item.sourceId}"/></td><td><c:out value="${item.formAppmainId}"/></td><td><c:out value="${item.flowMenuType}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>id</th><th>name</th><th>supportedSearchType</th><th>items</th></tr>
<c:forEach var="item" items="${typelist}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.supportedSearchType}"/></td><td><a href="<c:url value='/form/business.do'/>?method=listbizdatatree&type=<c:out value='${item.id}'/>">items</a></td></tr>
</c:forEach>
</table>
<p><a href="<c:url value='/form/business.do'/>?method=setOwner&moduleFlag=biz">owner</a></p>
<p><a href="<c:url value='/form/business.do'/>?method=setMobileHome">mobile home</a></p>
<p><a href="<c:url value='/form/business.do'/>?method=editImage&type=bizImage">image</a></p>
<p><a href="<c:url value='/form/business.do'/>?method=listcatg">menu categories</a></p>
<form action="<c:url value='/form/business.do'/>" method="post">
<input type="hidden" name="method" value="newSaveBusiness">
<textarea name="_json_params" rows="4" cols="80">{"domain1":{"bizConfigId":"<c:out value='${bizConfig.id}'/>","bizConfigName":"<c:out value='${bizConfig.name}'/>","ownerId":"<c:out value='${bizConfig.createUser}'/>","bizImageUrl":"<c:out value='${bizConfig.bizImageId}'/>","shareScopeIds":"<c:out value='${scopeIds}'/>","mobileConfig":""},"domain2":{"sourceType":"","sourceId":"","menuId":"","menuName":"","formAppmainId":"","flowMenuTypeName":""},"domain3":{"bizMerge":"","bizMergeName":"","bizEdocMerge":"","bizEdocMergeName":""}}</textarea><br>
<input type="submit" value="save">
</form>
</body>
</html>
