<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- HtmlToPdfController.htmlToPdf redirects here: the PDF it made, print/tmp/<pdfName> --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>PDF</title>
</head>
<body>
<c:url var="pdf" value="/print/tmp/${param.pdfName}"/>
<a href="<c:out value='${pdf}'/>"><c:out value="${param.pdfName}"/></a>
</body>
</html>
