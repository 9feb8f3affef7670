<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- MessageRuleController.saveOrUpdate: the answer of saving a message rule (the view named after the URL) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>messageRule</title>
</head>
<body>
<p id="result"><c:out value="${result}"/></p>
<a href="${pageContext.request.contextPath}/messageRule.do?method=index">messageRuleList</a>
</body>
</html>
