<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SystemWarningController.index: index: the system warnings (index rebuild, attachment encryption, performance, attachment partitions) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>systemwarning</title>
</head>
<body>
<h1>systemwarning</h1>
<table>
<tr><td>rebuildIndexStatus</td><td><c:out value="${rebuildIndexStatus}"/></td></tr>
<tr><td>rebuildIndexFlag</td><td><c:out value="${rebuildIndexFlag}"/></td></tr>
<tr><td>rebuildIndexText</td><td><c:out value="${rebuildIndexText}"/></td></tr>
<tr><td>rebuildIndexWarn</td><td><c:out value="${rebuildIndexWarn}"/></td></tr>
<tr><td>attachEncrypt</td><td><c:out value="${attachEncrypt}"/></td></tr>
<tr><td>attachEncryptText</td><td><c:out value="${attachEncryptText}"/></td></tr>
<tr><td>attachEncryptWarn</td><td><c:out value="${attachEncryptWarn}"/></td></tr>
<tr><td>performanceFlag</td><td><c:out value="${performanceFlag}"/></td></tr>
<tr><td>performanceText</td><td><c:out value="${performanceText}"/></td></tr>
<tr><td>performanceWarn</td><td><c:out value="${performanceWarn}"/></td></tr>
</table>
<table>
<c:forEach items="${attmsglist}" var="item">
<tr><c:forEach items="${item}" var="cell"><td><c:out value="${cell}"/></td></c:forEach></tr>
</c:forEach>
</table>
</body>
</html>
