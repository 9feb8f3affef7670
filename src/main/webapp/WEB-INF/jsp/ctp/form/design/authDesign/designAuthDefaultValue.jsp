<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormAuthDesignController.formDesignAuthDefault: the default values a field can take (by hand or from the system) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>field default value</title>
</head>
<body>
<table>
<tr><th>name</th><td><c:out value="${formFieldBean.name}"/></td></tr>
<tr><th>display</th><td><c:out value="${formFieldBean.display}"/></td></tr>
<tr><th>inputType</th><td><c:out value="${formFieldBean.inputType}"/></td></tr>
<tr><th>data_handWork</th><td><c:out value="${data_handWork}"/></td></tr>
<tr><th>show_system</th><td><c:out value="${show_system}"/></td></tr>
<tr><th>isAllDisableMap</th><td><c:out value="${isAllDisableMap}"/></td></tr>
</table>
<table>
<c:forEach var="e" items="${disableMap}">
<tr><th><c:out value="${e.key}"/></th><td><c:out value="${e.value}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>[0]</th><th>[1]</th></tr>
<c:forEach var="item" items="${data_system}">
<tr><td><c:out value="${item[0]}"/></td><td><c:out value="${item[1]}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
