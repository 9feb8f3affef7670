<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SerialNumberController.index: the serial numbers' management page (the list comes by ajax) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>serial numbers</title>
</head>
<body>
<p><a href="<c:url value='/serialNumber.do'/>?method=showSerialNumberView&type=new">new serial number</a></p>
<form action="<c:url value='/serialNumber.do'/>" method="post">
<input type="hidden" name="method" value="deleteSerialNumber">
id <input type="text" name="id"><br>
<input type="submit" value="delete">
</form>
<p><a href="<c:url value='/serialNumber.do'/>?method=desc">description</a></p>
</body>
</html>
