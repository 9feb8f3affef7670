<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- CommonPhraseController.systemFrame: systemFrame: the unit's system phrases; one is saved through updateOrAddSysPhrase, deleted through deleteSysPhrase (the JSON parameters s, txtPhrase) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>systemphraseset</title>
</head>
<body>
<h1>systemphraseset</h1>
<table>
<tr><td>dataCount</td><td><c:out value="${dataCount}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>content</th><th>memberId</th><th>createDate</th><th>updateDate</th></tr>
<c:forEach items="${ffflexme3.data}" var="item">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.content}"/></td><td><c:out value="${item.memberId}"/></td><td><c:out value="${item.createDate}"/></td><td><c:out value="${item.updateDate}"/></td></tr>
</c:forEach>
</table>
<form method="post" action="<c:url value='/phrase/phrase.do'/>">
<input type="hidden" name="method" value="updateOrAddSysPhrase">
s <input type="text" name="s"><br>
txtPhrase <input type="text" name="txtPhrase"><br>
<input type="submit" value="updateOrAddSysPhrase">
</form>
<form method="post" action="<c:url value='/phrase/phrase.do'/>">
<input type="hidden" name="method" value="deleteSysPhrase">
s <input type="text" name="s"><br>
<input type="submit" value="deleteSysPhrase">
</form>
</body>
</html>
