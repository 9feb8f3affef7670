<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FunctionalModuleController.list (/functionalModule.do): the plugins by group, their names and on/off state (saved through configManager) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>moduleList</title>
</head>
<body>
<table>
<tr><th>productVision</th><td><c:out value="${productVision}"/></td></tr>
</table>
<table id="modules">
<tr><th>group</th><th>plugin</th><th>name</th><th>state</th></tr>
<c:forEach var="id" items="${culture}"><tr><td>culture</td><td><c:out value="${id}"/></td><td><c:out value="${show[id]}"/></td><td><c:out value="${map1[id]}"/></td></tr></c:forEach>
<c:forEach var="id" items="${coordination}"><tr><td>coordination</td><td><c:out value="${id}"/></td><td><c:out value="${show[id]}"/></td><td><c:out value="${map1[id]}"/></td></tr></c:forEach>
<c:forEach var="id" items="${reportList}"><tr><td>reportList</td><td><c:out value="${id}"/></td><td><c:out value="${show[id]}"/></td><td><c:out value="${map1[id]}"/></td></tr></c:forEach>
<c:forEach var="id" items="${HR}"><tr><td>HR</td><td><c:out value="${id}"/></td><td><c:out value="${show[id]}"/></td><td><c:out value="${map1[id]}"/></td></tr></c:forEach>
<c:forEach var="id" items="${knowledge}"><tr><td>knowledge</td><td><c:out value="${id}"/></td><td><c:out value="${show[id]}"/></td><td><c:out value="${map1[id]}"/></td></tr></c:forEach>
<c:forEach var="id" items="${other}"><tr><td>other</td><td><c:out value="${id}"/></td><td><c:out value="${show[id]}"/></td><td><c:out value="${map1[id]}"/></td></tr></c:forEach>
<c:forEach var="id" items="${ncList}"><tr><td>ncList</td><td><c:out value="${id}"/></td><td><c:out value="${show[id]}"/></td><td><c:out value="${map1[id]}"/></td></tr></c:forEach>
<c:forEach var="id" items="${u8List}"><tr><td>u8List</td><td><c:out value="${id}"/></td><td><c:out value="${show[id]}"/></td><td><c:out value="${map1[id]}"/></td></tr></c:forEach>
<c:forEach var="id" items="${easList}"><tr><td>easList</td><td><c:out value="${id}"/></td><td><c:out value="${show[id]}"/></td><td><c:out value="${map1[id]}"/></td></tr></c:forEach>
<c:forEach var="id" items="${zxList}"><tr><td>zxList</td><td><c:out value="${id}"/></td><td><c:out value="${show[id]}"/></td><td><c:out value="${map1[id]}"/></td></tr></c:forEach>
<c:forEach var="id" items="${map}"><tr><td>map</td><td><c:out value="${id}"/></td><td><c:out value="${show[id]}"/></td><td><c:out value="${map1[id]}"/></td></tr></c:forEach>
</table>
</body>
</html>
