<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormAuthDesignController.formDesignAuth (and formDesignSaveAuth after saving): the operations of a view of the form being edited and the field access types --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>authority design</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formBean.id}"/></td></tr>
<tr><th>formName</th><td><c:out value="${formBean.formName}"/></td></tr>
<tr><th>formViewId</th><td><c:out value="${formViewId}"/></td></tr>
<tr><th>viewName</th><td><c:out value="${viewBean.formViewName}"/></td></tr>
<tr><th>isFirstView</th><td><c:out value="${isFirstView}"/></td></tr>
<tr><th>isAdvanced</th><td><c:out value="${isAdvanced}"/></td></tr>
<tr><th>formTitle</th><td><c:out value="${ffform.formTitle}"/></td></tr>
<tr><th>browse</th><td><c:out value="${browse}"/></td></tr>
<tr><th>add</th><td><c:out value="${add}"/></td></tr>
<tr><th>edit</th><td><c:out value="${edit}"/></td></tr>
<tr><th>hide</th><td><c:out value="${hide}"/></td></tr>
<tr><th>isNotNull</th><td><c:out value="${isNotNull}"/></td></tr>
<tr><th>textarea</th><td><c:out value="${textarea}"/></td></tr>
<tr><th>flowDealOption</th><td><c:out value="${flowDealOption}"/></td></tr>
<tr><th>outwrite</th><td><c:out value="${outwrite}"/></td></tr>
<tr><th>externalwrite</th><td><c:out value="${externalwrite}"/></td></tr>
<tr><th>relationForm</th><td><c:out value="${relationForm}"/></td></tr>
<tr><th>linenumber</th><td><c:out value="${linenumber}"/></td></tr>
</table>
<table>
<tr><th>key</th><th>text</th></tr>
<c:forEach var="item" items="${formAuthorizationType}">
<tr><td><c:out value="${item.key}"/></td><td><c:out value="${item.text}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>id</th><th>formViewName</th><th>open</th></tr>
<c:forEach var="item" items="${formBean.formViewList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.formViewName}"/></td><td><a href="<c:url value='/form/authDesign.do'/>?method=formDesignAuth&formViewId=<c:out value='${item.id}'/>">open</a></td></tr>
</c:forEach>
</table>
<table>
<tr><th>id</th><th>name</th><th>type</th><th>fields</th><th>advanced</th><th>operations</th></tr>
<c:forEach var="item" items="${authList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.type}"/></td><td><a href="<c:url value='/form/authDesign.do'/>?method=fieldAuthDesign&formViewId=<c:out value='${formViewId}'/>&authId=<c:out value='${item.id}'/>">fields</a></td><td><a href="<c:url value='/form/authDesign.do'/>?method=highAuthDesign&formViewId=<c:out value='${formViewId}'/>&authId=<c:out value='${item.id}'/>">advanced</a></td><td><a href="<c:url value='/form/authDesign.do'/>?method=highSet&authId=<c:out value='${item.id}'/>">operations</a></td></tr>
</c:forEach>
</table>
<form action="<c:url value='/form/authDesign.do'/>?formViewId=<c:out value='${formViewId}'/>" method="post">
<input type="hidden" name="method" value="formDesignSaveAuth">
<textarea name="_json_params" rows="4" cols="80">{"authFieldMap":{},"form":{"viewId":"<c:out value='${formViewId}'/>","id":"","name":"","type":""}}</textarea><br>
<input type="submit" value="save">
</form>
<p><a href="<c:url value='/form/authDesign.do'/>?method=rightSettingInfo">permissions</a></p>
</body>
</html>
