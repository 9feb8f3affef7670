<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DataI18nController.singleSet: the values of one multi-language datum, one per language --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>dataI18n</title>
<script type="text/javascript">
var dataI18nID = "<c:out value='${dataI18nID}'/>";
var allLocales = ${allLocales};
var existedLocales = ${existedLocales};
var currentLocale = "<c:out value='${currentLocale}'/>";
var defaultLocale = "<c:out value='${defaultLocale}'/>";
</script>
</head>
<body>
<form id="dataI18nForm" method="post">
<input type="hidden" id="dataI18nID" name="dataI18nID" value="<c:out value='${dataI18nID}'/>">
<table id="dataI18nTable"></table>
</form>
<script type="text/javascript">
var table = document.getElementById("dataI18nTable");
for (var locale in allLocales) {
    var row = table.insertRow(-1);
    row.insertCell(0).appendChild(document.createTextNode(allLocales[locale]));
    var input = document.createElement("input");
    input.type = "text";
    input.name = locale;
    input.value = existedLocales[locale] || "";
    row.insertCell(1).appendChild(input);
}
</script>
</body>
</html>
