<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormBindDesignController.bindAuthDesign: a binding of the unflow form being edited, with its authority types and collect tables --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>binding authority</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formBean.id}"/></td></tr>
<tr><th>formName</th><td><c:out value="${formBean.formName}"/></td></tr>
<tr><th>add</th><td><c:out value="${add}"/></td></tr>
<tr><th>browse</th><td><c:out value="${browse}"/></td></tr>
<tr><th>update</th><td><c:out value="${update}"/></td></tr>
<tr><th>collectTables</th><td><c:out value="${collectTables}"/></td></tr>
</table>
<form action="<c:url value='/form/bindDesign.do'/>" method="post">
<input type="hidden" name="method" value="bindAuthDesignSave">
<textarea name="_json_params" rows="4" cols="80">{"bindId":"","bindName":"","authTo":""}</textarea><br>
<input type="submit" value="save">
</form>
</body>
</html>
