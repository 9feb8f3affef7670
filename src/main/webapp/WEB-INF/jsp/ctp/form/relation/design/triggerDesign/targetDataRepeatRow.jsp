<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormRelationViewController.targetFormRepeatRow: the target data, repeat row location and condition of a trigger action --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>target repeat row</title>
</head>
<body>
<table>
<tr><th>targetData</th><td><c:out value="${targetData}"/></td></tr>
<tr><th>repeatRowLoactionValue</th><td><c:out value="${repeatRowLoactionValue}"/></td></tr>
<tr><th>condition</th><td><c:out value="${condition}"/></td></tr>
</table>
</body>
</html>
