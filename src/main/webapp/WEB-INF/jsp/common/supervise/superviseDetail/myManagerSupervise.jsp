<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SuperviseController.myManagerSupervise: the supervisions the current administrator manages, by type and dates --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>myManagerSupervise</title>
</head>
<body>
<h1>myManagerSupervise</h1>
<table>
<tr><td>managerType</td><td><c:out value="${managerType}"/></td></tr>
<tr><td>beginDate</td><td><c:out value="${beginDate}"/></td></tr>
<tr><td>endDate</td><td><c:out value="${endDate}"/></td></tr>
<tr><td>isShowStatisticalToolBar</td><td><c:out value="${isShowStatisticalToolBar}"/></td></tr>
<tr><td>isShowTotal</td><td><c:out value="${isShowTotal}"/></td></tr>
</table>
</body>
</html>
