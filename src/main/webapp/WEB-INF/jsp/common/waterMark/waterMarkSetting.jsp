<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WaterMarkController.index (/waterMark.do): the watermark switches and style (saved through waterMarkSettingManager) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>waterMarkSetting</title>
<script type="text/javascript">
var watermark_switch_info = ${empty watermark_switch_info ? 'null' : watermark_switch_info};
var watermark_style_diy = ${empty watermark_style_diy ? 'null' : watermark_style_diy};
</script>
</head>
<body>
<table>
<tr><th>watermark_enable</th><td><c:out value="${watermark_enable}"/></td></tr>
<tr><th>watermark_name_enable</th><td><c:out value="${watermark_name_enable}"/></td></tr>
<tr><th>watermark_deptname_enable</th><td><c:out value="${watermark_deptname_enable}"/></td></tr>
<tr><th>watermark_time_enable</th><td><c:out value="${watermark_time_enable}"/></td></tr>
</table>
</body>
</html>
