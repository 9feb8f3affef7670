<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalDesignerController.iconLibrary (/portal/portalDesigner.do): the icons of a style: labels, classification, page --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>iconLibrary</title>
</head>
<body>
<table>
<tr><th>fileId</th><td><c:out value="${fileId}"/></td></tr>
<tr><th>styleType</th><td><c:out value="${styleType}"/></td></tr>
<tr><th>styleId</th><td><c:out value="${styleId}"/></td></tr>
<tr><th>pageNo</th><td><c:out value="${pageNo}"/></td></tr>
<tr><th>portalLableId</th><td><c:out value="${portalLableId}"/></td></tr>
<tr><th>lableSort</th><td><c:out value="${lableSort}"/></td></tr>
<tr><th>iconSort</th><td><c:out value="${iconSort}"/></td></tr>
<tr><th>iconClassification</th><td><c:out value="${iconClassification}"/></td></tr>
<tr><th>oprate</th><td><c:out value="${oprate}"/></td></tr>
<tr><th>isOnlyShowBusiness</th><td><c:out value="${isOnlyShowBusiness}"/></td></tr>
<tr><th>showType</th><td><c:out value="${showType}"/></td></tr>
</table>
<table id="showTypes"><tr><c:forEach var="s" items="${showTypes}"><td><c:out value="${s}"/></td></c:forEach></tr></table>
<table id="portalLableList">
<tr><th>id</th><th>labelName</th><th>labelStyle</th><th>labelSort</th><th>isInuse</th></tr>
<c:forEach var="item" items="${portalLableList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.labelName}"/></td><td><c:out value="${item.labelStyle}"/></td><td><c:out value="${item.labelSort}"/></td><td><c:out value="${item.isInuse}"/></td></tr>
</c:forEach>
</table>
<form action="<c:url value='/portal/portalDesigner.do'/>" method="get">
<input type="hidden" name="method" value="iconLibrary">
oprate <input type="text" name="oprate" value="<c:out value='${oprate}'/>">
styleId <input type="text" name="styleId" value="<c:out value='${styleId}'/>">
portalLableId <input type="text" name="portalLableId" value="<c:out value='${portalLableId}'/>">
iconClassification <input type="text" name="iconClassification" value="<c:out value='${iconClassification}'/>">
showType <input type="text" name="showType" value="<c:out value='${showType}'/>">
pageNo <input type="text" name="pageNo" value="<c:out value='${pageNo}'/>">
<input type="submit" value="iconLibrary">
</form>
</body>
</html>
