<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BaseController.refreshWindow: reloads the window or frame set windowObj names, then runs jsScript --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>refreshWindow</title>
<script type="text/javascript">
var windowObj = "<c:out value='${windowObj}'/>";
var w = window.top;
if (windowObj) {
    var names = windowObj.split(".");
    for (var i = 0; i < names.length && w; i++) {
        if (names[i] && names[i] != "top" && names[i] != "window") w = w[names[i]];
    }
}
if (w) w.location.reload();
${jsScript}
</script>
</head>
<body>
<h1>refreshWindow</h1>
<c:out value="${windowObj}"/>
</body>
</html>
