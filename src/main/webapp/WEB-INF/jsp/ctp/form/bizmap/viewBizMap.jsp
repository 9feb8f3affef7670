<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BizMapController.viewBizMap: one business map and its items, handed to the script as JSON --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>business map</title>
<script type="text/javascript">
var bizMapAndItem = ${empty bizMapAndItem ? 'null' : bizMapAndItem};
</script>
</head>
<body>
</body>
</html>
