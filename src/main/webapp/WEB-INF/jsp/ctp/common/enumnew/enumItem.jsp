<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- EnumController.enumItemIndex: enumItemIndex: a new or edited enumeration item (ffenumItemArea: its value, shown value, sort number); saved through saveOrUpdateEnumItem (JSON parameters), deleted through delEnumItem; the items are exported through exportEnumItemList --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>enumItem</title>
</head>
<body>
<h1>enumItem</h1>
<table>
<tr><td>isRef</td><td><c:out value="${isRef}"/></td></tr>
<tr><td>isSysSet</td><td><c:out value="${isSysSet}"/></td></tr>
<tr><td>pageType</td><td><c:out value="${pageType}"/></td></tr>
<tr><td>parentType</td><td><c:out value="${parentType}"/></td></tr>
<tr><td>parentId</td><td><c:out value="${parentId}"/></td></tr>
<tr><td>tabType</td><td><c:out value="${tabType}"/></td></tr>
</table>
<table>
<c:forEach items="${ffenumItemArea}" var="entry">
<tr><td><c:out value="${entry.key}"/></td><td><c:out value="${entry.value}"/></td></tr>
</c:forEach>
</table>
<a href="<c:url value='/enum.do?method=exportEnumItemList'/>&id=<c:out value='${parentId}'/>&parentType=<c:out value='${parentType}'/>">exportEnumItemList</a>
<a href="<c:url value='/enum.do?method=downEnumItemTemplate'/>">downEnumItemTemplate</a>
</body>
</html>
