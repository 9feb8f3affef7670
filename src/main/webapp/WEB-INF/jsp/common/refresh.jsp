<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- BaseController.refreshWorkspace: reloads the main page --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>refresh</title>
<script type="text/javascript">
window.top.location.reload();
</script>
</head>
<body>
<h1>refresh</h1>
</body>
</html>
