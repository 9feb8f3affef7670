<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormRelationViewController.timeQuartzCondition: the time condition of a trigger of a form --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>time condition</title>
</head>
<body>
<table>
<tr><th>formName</th><td><c:out value="${formBean.formName}"/></td></tr>
<tr><th>result</th><td><c:out value="${result}"/></td></tr>
</table>
</body>
</html>
