<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormAuthDesignController.fieldAuthDesign: the field authorities of an operation of a view of the form being edited --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>field authority</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${fb.id}"/></td></tr>
<tr><th>formName</th><td><c:out value="${fb.formName}"/></td></tr>
<tr><th>formViewId</th><td><c:out value="${formViewId}"/></td></tr>
<tr><th>authId</th><td><c:out value="${authId}"/></td></tr>
<tr><th>parentId</th><td><c:out value="${parentId}"/></td></tr>
<tr><th>viewType</th><td><c:out value="${viewType}"/></td></tr>
<tr><th>isFirstView</th><td><c:out value="${isFirstView}"/></td></tr>
<tr><th>formTitle</th><td><c:out value="${ffform.formTitle}"/></td></tr>
<tr><th>browse</th><td><c:out value="${browse}"/></td></tr>
<tr><th>add</th><td><c:out value="${add}"/></td></tr>
<tr><th>edit</th><td><c:out value="${edit}"/></td></tr>
<tr><th>hide</th><td><c:out value="${hide}"/></td></tr>
<tr><th>isNotNull</th><td><c:out value="${isNotNull}"/></td></tr>
</table>
<table>
<tr><th>key</th><th>text</th></tr>
<c:forEach var="item" items="${formAuthorizationType}">
<tr><td><c:out value="${item.key}"/></td><td><c:out value="${item.text}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>name</th><th>display</th><th>inputType</th><th>advanced</th></tr>
<c:forEach var="item" items="${fb.allFieldBeans}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td><td><c:out value="${item.inputType}"/></td><td><a href="<c:url value='/form/authDesign.do'/>?method=fieldAuthAdvanceSet&fieldName=<c:out value='${item.name}'/>&viewType=<c:out value='${viewType}'/>">advanced</a></td></tr>
</c:forEach>
</table>
</body>
</html>
