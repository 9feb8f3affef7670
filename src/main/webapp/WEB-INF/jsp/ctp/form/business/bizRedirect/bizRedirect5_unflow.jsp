<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BusinessController.bindDesign: the bindings of the unflow form being edited --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>bind design</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formBean.id}"/></td></tr>
<tr><th>formName</th><td><c:out value="${formBean.formName}"/></td></tr>
<tr><th>startOperation</th><td><c:out value="${startOperation}"/></td></tr>
<tr><th>nomorlOperation</th><td><c:out value="${nomorlOperation}"/></td></tr>
</table>
</body>
</html>
