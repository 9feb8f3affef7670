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
<input type="hidden" name="bizConfigId" value="<c:out value='${bizConfig.id}'/>">
bizConfigName <input type="text" name="bizConfigName" value="<c:out value='${bizConfig.name}'/>"><br>
<input type="hidden" name="ownerId" value="<c:out value='${bizConfig.createUser}'/>">
bizImageUrl <input type="text" name="bizImageUrl" value="<c:out value='${bizConfig.bizImageId}'/>"><br>
shareScopeIds <input type="text" name="shareScopeIds" value="<c:out value='${scopeIds}'/>"><br>
mobileConfig <input type="text" name="mobileConfig"><br>
sourceType <input type="text" name="sourceType"><br>
sourceId <input type="text" name="sourceId"><br>
menuId <input type="text" name="menuId"><br>
menuName <input type="text" name="menuName"><br>
formAppmainId <input type="text" name="formAppmainId"><br>
flowMenuTypeName <input type="text" name="flowMenuTypeName"><br>
<input type="checkbox" name="bizMerge" value="1"> bizMerge<br>
bizMergeName <input type="text" name="bizMergeName" value="<c:out value='${bizConfig.bizMergeName}'/>"><br>
<input type="checkbox" name="bizEdocMerge" value="1"> bizEdocMerge<br>
bizEdocMergeName <input type="text" name="bizEdocMergeName" value="<c:out value='${bizConfig.bizEdocMergeName}'/>"><br>
<input type="submit" value="save">
</form>
</body>
</html>
