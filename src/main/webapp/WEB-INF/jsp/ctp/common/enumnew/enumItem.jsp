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
<form method="post" action="<c:url value='/enum.do'/>">
<input type="hidden" name="method" value="saveOrUpdateEnumItem">
<input type="hidden" name="parentType" value="<c:out value='${parentType}'/>">
<input type="hidden" name="parentId" value="<c:out value='${parentId}'/>">
<input type="hidden" name="tabType" value="<c:out value='${tabType}'/>">
<input type="hidden" name="id" value="<c:out value='${ffenumItemArea.id}'/>">
enumvalue <input type="text" name="enumvalue" value="<c:out value='${ffenumItemArea.enumvalue}'/>"><br>
showvalue <input type="text" name="showvalue" value="<c:out value='${ffenumItemArea.showvalue}'/>"><br>
sortnumber <input type="text" name="sortnumber" value="<c:out value='${ffenumItemArea.sortnumber}'/>"><br>
<input type="submit" value="saveOrUpdateEnumItem">
</form>
<form method="post" action="<c:url value='/enum.do'/>">
<input type="hidden" name="method" value="delEnumItem">
<input type="hidden" name="ids" value="<c:out value='${ffenumItemArea.id}'/>">
<input type="submit" value="delEnumItem">
</form>
</body>
</html>
