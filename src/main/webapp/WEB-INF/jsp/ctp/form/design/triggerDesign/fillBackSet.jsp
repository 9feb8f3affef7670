<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormTriggerDesignController.triggerFillBack: the fields of the form filled back and of the form filling back --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>fill back</title>
</head>
<body>
<table>
<tr><th>fromForm</th><td><c:out value="${fromFormBean.formName}"/></td></tr>
<tr><th>toForm</th><td><c:out value="${toFormBean.formName}"/></td></tr>
<tr><th>needBackField</th><td><c:out value="${needBackField}"/></td></tr>
<tr><th>needSource</th><td><c:out value="${needSource}"/></td></tr>
<tr><th>needSourceField</th><td><c:out value="${needSourceField}"/></td></tr>
<tr><th>sub2MainRelationFrom</th><td><c:out value="${sub2MainRelationFrom}"/></td></tr>
<tr><th>sub2MainRelationTo</th><td><c:out value="${sub2MainRelationTo}"/></td></tr>
</table>
<table>
<tr><th>name</th><th>display</th><th>inputType</th></tr>
<c:forEach var="item" items="${fromFormFields}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td><td><c:out value="${item.inputType}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>name</th><th>display</th><th>inputType</th></tr>
<c:forEach var="item" items="${toFormFields}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td><td><c:out value="${item.inputType}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
