<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormFieldDesignController.formUniqueMarkedSet: the unique marks of the form being edited --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>unique marks</title>
</head>
<body>
<table>
<tr><th>subTableSize</th><td><c:out value="${subTableSize}"/></td></tr>
</table>
</body>
</html>
