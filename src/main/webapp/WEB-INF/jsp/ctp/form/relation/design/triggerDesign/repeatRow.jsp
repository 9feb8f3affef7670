<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormRelationViewController.repeatRow: the repeat row location of a trigger action --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>repeat row</title>
</head>
<body>
<table>
<tr><th>repeatRowLoactionValue</th><td><c:out value="${repeatRowLoactionValue}"/></td></tr>
</table>
</body>
</html>
