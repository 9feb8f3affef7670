<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormTriggerUpdateMemberController.updateMember (/form/formTriggerUpdateMember.do): the update-member trigger action of a form --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>updateMember</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formId}"/></td></tr>
</table>
<form action="<c:url value='/form/formTriggerUpdateMember.do'/>" method="post">
<input type="hidden" name="method" value="triggerFillMemberBack">
formId <input type="text" name="formId" value="<c:out value='${formId}'/>">
updateMemberField <input type="text" name="updateMemberField" value="">
updateMemberFillBackValue <input type="text" name="updateMemberFillBackValue" value="">
<input type="submit" value="triggerFillMemberBack">
</form>
</body>
</html>
