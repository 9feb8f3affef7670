<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkFlowDesignerController.showWorkflowEdocBranchEnumPage (/workflow/designer.do): the items of an enum for a document branch condition --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>workflowEdocBranchEnum</title>
</head>
<body>
<table>
<tr><th>enumLabel</th><td><c:out value="${enumLabel}"/></td></tr>
</table>
<table>
<tr><th>enum</th><td><c:out value="${requestScope['enum'].id}"/> <c:out value="${requestScope['enum'].enumname}"/></td></tr>
</table>
<table id="enumItemList">
<tr><th>id</th><th>showvalue</th><th>enumvalue</th><th>sortnumber</th></tr>
<c:forEach var="item" items="${enumItemList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.showvalue}"/></td><td><c:out value="${item.enumvalue}"/></td><td><c:out value="${item.sortnumber}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
