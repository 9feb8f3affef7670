<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormTriggerUpdateVjoinAccountController.updateAccount (/form/formTriggerUpdateVjoinAccount.do): the update-external-unit trigger action of a form --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>updateAccount</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formId}"/></td></tr>
</table>
<form action="<c:url value='/form/formTriggerUpdateVjoinAccount.do'/>" method="post">
<input type="hidden" name="method" value="triggerFillAccountBack">
formId <input type="text" name="formId" value="<c:out value='${formId}'/>">
updateAccountField <input type="text" name="updateAccountField" value="">
updateAccountFillBackValue <input type="text" name="updateAccountFillBackValue" value="">
<input type="submit" value="triggerFillAccountBack">
</form>
</body>
</html>
