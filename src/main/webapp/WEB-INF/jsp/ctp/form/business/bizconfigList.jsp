<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BusinessController.listBusiness (and newSaveBusiness after saving): the business configurations (the list comes by ajax) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>business configurations</title>
</head>
<body>
<table>
<tr><th>currentUserId</th><td><c:out value="${currentUserId}"/></td></tr>
<tr><th>develop</th><td><c:out value="${develop}"/></td></tr>
<tr><th>isAdmin</th><td><c:out value="${isAdmin}"/></td></tr>
</table>
<p><a href="<c:url value='/form/business.do'/>?method=newBusiness">new business configuration</a></p>
<form action="<c:url value='/form/business.do'/>" method="post">
<input type="hidden" name="method" value="editBusiness">
bizConfigId <input type="text" name="bizConfigId"><br>
<input type="submit" value="edit">
</form>
<form action="<c:url value='/form/business.do'/>" method="post">
<input type="hidden" name="method" value="formDetail">
bizConfigId <input type="text" name="bizConfigId"><br>
<input type="submit" value="detail">
</form>
<form action="<c:url value='/form/business.do'/>" method="post">
<input type="hidden" name="method" value="deleteBusiness">
<textarea name="_json_params" rows="4" cols="80">[{"id":""}]</textarea><br>
<input type="submit" value="delete">
</form>
<form action="<c:url value='/form/business.do'/>" method="post">
<input type="hidden" name="method" value="importBiz">
bizId <input type="text" name="bizId"><br>
<input type="submit" value="import">
</form>
<form action="<c:url value='/form/business.do'/>" method="post">
<input type="hidden" name="method" value="batchAuth">
bizId <input type="text" name="bizId"><br>
<input type="submit" value="batch authorization">
</form>
<p><a href="<c:url value='/form/business.do'/>?method=exportConfirm">export</a></p>
<p><a href="<c:url value='/form/business.do'/>?method=desc">help</a></p>
</body>
</html>
