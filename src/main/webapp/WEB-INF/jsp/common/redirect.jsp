<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BaseController.redirectModelAndView: goes on to redirectURL (in the window named by location, if given) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>redirect</title>
<script type="text/javascript">
var redirectURL = "<c:out value='${redirectURL}'/>";
var location_ = "<c:out value='${location}'/>";
if (redirectURL) {
    var target = location_ && window[location_] ? window[location_] : window;
    target.location.href = redirectURL;
}
</script>
</head>
<body>
<h1>redirect</h1>
<a href="<c:out value='${redirectURL}'/>"><c:out value="${redirectURL}"/></a>
</body>
</html>
