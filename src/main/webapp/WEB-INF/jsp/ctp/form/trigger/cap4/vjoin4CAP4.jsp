<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormTriggerVjoin4CAP4Controller.vjoin4CAP4 (/form/formTriggerVjoin4CAP4.do): the external (VJoin) trigger actions a CAP4 form can use --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>vjoin4CAP4</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formId}"/></td></tr>
<tr><th>type</th><td><c:out value="${type}"/></td></tr>
<tr><th>triggerId</th><td><c:out value="${triggerId}"/></td></tr>
</table>
<table id="actionList">
<tr><th>id</th><th>name</th><th>sort</th></tr>
<c:forEach var="item" items="${actionList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.sort}"/></td></tr>
</c:forEach>
</table>
<form action="<c:url value='/form/formTriggerVjoin4CAP4.do'/>" method="post">
<input type="hidden" name="method" value="triggerFillCreateVjoin4MemberBack">
formId <input type="text" name="formId" value="<c:out value='${formId}'/>">
createMemberFillBackValue <input type="text" name="createMemberFillBackValue" value="">
<input type="submit" value="triggerFillCreateVjoin4MemberBack">
</form>
<form action="<c:url value='/form/formTriggerVjoin4CAP4.do'/>" method="post">
<input type="hidden" name="method" value="triggerFillCreateVjoin4AccountBack">
formId <input type="text" name="formId" value="<c:out value='${formId}'/>">
createAccountFillBackValue <input type="text" name="createAccountFillBackValue" value="">
<input type="submit" value="triggerFillCreateVjoin4AccountBack">
</form>
<form action="<c:url value='/form/formTriggerVjoin4CAP4.do'/>" method="post">
<input type="hidden" name="method" value="triggerFillCreateMemberBack">
formId <input type="text" name="formId" value="<c:out value='${formId}'/>">
createMemberFillBackValue <input type="text" name="createMemberFillBackValue" value="">
<input type="submit" value="triggerFillCreateMemberBack">
</form>
<form action="<c:url value='/form/formTriggerVjoin4CAP4.do'/>" method="post">
<input type="hidden" name="method" value="triggerFillUpdateAccountBack">
formId <input type="text" name="formId" value="<c:out value='${formId}'/>">
updateAccountField <input type="text" name="updateAccountField" value="">
updateAccountFillBackValue <input type="text" name="updateAccountFillBackValue" value="">
<input type="submit" value="triggerFillUpdateAccountBack">
</form>
<form action="<c:url value='/form/formTriggerVjoin4CAP4.do'/>" method="post">
<input type="hidden" name="method" value="triggerFillUpdateMemberBack">
formId <input type="text" name="formId" value="<c:out value='${formId}'/>">
updateMemberField <input type="text" name="updateMemberField" value="">
updateMemberFillBackValue <input type="text" name="updateMemberFillBackValue" value="">
<input type="submit" value="triggerFillUpdateMemberBack">
</form>
</body>
</html>
