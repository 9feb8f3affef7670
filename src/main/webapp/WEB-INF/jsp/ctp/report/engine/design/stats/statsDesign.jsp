<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DesignController.bridge (module=stats, page=statsDesign): the statistics design of an application category (category, categoryId);
     a design given by designId is read by ajax designAjaxManager.getDesign, saved by designAjaxManager.saveDesign
     (its reportConfig as JSON, designType STATISTICS) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>statsDesign</title>
</head>
<body>
<h1>statsDesign</h1>
<table>
<tr><td>category</td><td><c:out value="${param.category}"/></td></tr>
<tr><td>categoryId</td><td><c:out value="${param.categoryId}"/></td></tr>
<tr><td>designId</td><td><c:out value="${param.designId}"/></td></tr>
</table>
<a href="<c:url value='/design.do?method=statsDataSource'/>&category=<c:out value='${param.category}'/>&categoryId=<c:out value='${param.categoryId}'/>">statsDataSource</a>
<form method="post" action="<c:url value='/ajax.do'/>">
<input type="hidden" name="managerName" value="designAjaxManager">
<input type="hidden" name="managerMethod" value="saveDesign">
<textarea name="arguments" rows="10" cols="80">[{"isNew":"<c:out value='${empty param.designId}'/>","id":"<c:out value='${param.designId}'/>","designType":"STATISTICS","category":"<c:out value='${param.category}'/>","categoryId":"<c:out value='${param.categoryId}'/>","title":"","reportCategory":"","formmainIds":"","hideAuth":"","reportConfig":{}}]</textarea><br>
<input type="submit" value="saveDesign">
</form>
</body>
</html>
