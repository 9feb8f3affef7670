<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormTriggerCreateVjoinMemberController.createMember (/form/formTriggerCreateVjoinMember.do): the create-external-member trigger action of a form --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>createMember</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formId}"/></td></tr>
</table>
<form action="<c:url value='/form/formTriggerCreateVjoinMember.do'/>" method="post">
<input type="hidden" name="method" value="triggerFillMemberBack">
formId <input type="text" name="formId" value="<c:out value='${formId}'/>">
createMemberFillBackValue <input type="text" name="createMemberFillBackValue" value="">
<input type="submit" value="triggerFillMemberBack">
</form>
</body>
</html>
