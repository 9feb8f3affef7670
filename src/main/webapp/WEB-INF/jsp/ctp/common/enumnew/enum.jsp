<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- EnumController.enumIndex: enumIndex: a new or edited enumeration (ffenumArea: its id, name, sort number, description); saved through saveOrUpdateEnum (JSON parameters), deleted through delEnum; its owner and authorised members changed through updateBelongMember and updateAuthorizedMember, read through loadAuthorizedValue --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>enum</title>
</head>
<body>
<h1>enum</h1>
<table>
<tr><td>isRef</td><td><c:out value="${isRef}"/></td></tr>
<tr><td>nodeType</td><td><c:out value="${nodeType}"/></td></tr>
<tr><td>parentId</td><td><c:out value="${parentId}"/></td></tr>
<tr><td>roleType</td><td><c:out value="${roleType}"/></td></tr>
<tr><td>pageType</td><td><c:out value="${pageType}"/></td></tr>
<tr><td>tabType</td><td><c:out value="${tabType}"/></td></tr>
<tr><td>belongMemberId</td><td><c:out value="${belongMemberId}"/></td></tr>
<tr><td>authorizeText</td><td><c:out value="${authorizeText}"/></td></tr>
</table>
<table>
<c:forEach items="${ffenumArea}" var="entry">
<tr><td><c:out value="${entry.key}"/></td><td><c:out value="${entry.value}"/></td></tr>
</c:forEach>
</table>
<form method="post" action="<c:url value='/enum.do'/>">
<input type="hidden" name="method" value="saveOrUpdateEnum">
<input type="hidden" name="nodeType" value="<c:out value='${nodeType}'/>">
<input type="hidden" name="roleType" value="<c:out value='${roleType}'/>">
<input type="hidden" name="tabType" value="<c:out value='${tabType}'/>">
<input type="hidden" name="parentId" value="<c:out value='${parentId}'/>">
<input type="hidden" name="id" value="<c:out value='${ffenumArea.id}'/>">
name <input type="text" name="name" value="<c:out value='${ffenumArea.name}'/>"><br>
sortnumber <input type="text" name="sortnumber" value="<c:out value='${ffenumArea.sortnumber}'/>"><br>
description <input type="text" name="description" value="<c:out value='${ffenumArea.description}'/>"><br>
<input type="submit" value="saveOrUpdateEnum">
</form>
<form method="post" action="<c:url value='/enum.do'/>">
<input type="hidden" name="method" value="delEnum">
<input type="hidden" name="nodeType" value="<c:out value='${nodeType}'/>">
<input type="hidden" name="ids" value="<c:out value='${ffenumArea.id}'/>">
<input type="submit" value="delEnum">
</form>
<form method="post" action="<c:url value='/enum.do'/>">
<input type="hidden" name="method" value="updateBelongMember">
<input type="hidden" name="ids" value="<c:out value='${ffenumArea.id}'/>">
memberId <input type="text" name="memberId" value="Member|<c:out value='${belongMemberId}'/>"><br>
<input type="submit" value="updateBelongMember">
</form>
<form method="post" action="<c:url value='/enum.do'/>">
<input type="hidden" name="method" value="updateAuthorizedMember">
<input type="hidden" name="ids" value="<c:out value='${ffenumArea.id}'/>">
memberIds <input type="text" name="memberIds" value="<c:out value='${authorizeValue}'/>"><br>
<input type="submit" value="updateAuthorizedMember">
</form>
<a href="<c:url value='/enum.do?method=loadAuthorizedValue'/>&id=<c:out value='${ffenumArea.id}'/>">loadAuthorizedValue</a>
</body>
</html>
