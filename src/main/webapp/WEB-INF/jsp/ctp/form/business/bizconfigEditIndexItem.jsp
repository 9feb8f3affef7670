<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BusinessController.editIndexItem: the indicators of the mobile home page --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>index items</title>
</head>
<body>
<table>
<tr><th>maxValue</th><td><c:out value="${maxValue}"/></td></tr>
</table>
<form action="<c:url value='/form/business.do'/>?maxValue=<c:out value='${maxValue}'/>" method="post">
<input type="hidden" name="method" value="editIndexItem">
<textarea name="_json_params" rows="4" cols="80">{"searchType":"1","searchName":""}</textarea><br>
<input type="submit" value="search">
</form>
</body>
</html>
